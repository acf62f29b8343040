// Stand-in for the system self-update client's settings reader (selfupdate.KeyFilter): whether an
// app's updates download on mobile data or Wi-Fi and install by themselves. No update service runs
// here, so every app answers with the stored choice, and nothing has been chosen (false).
package selfupdate

import android.content.Context

class KeyFilter private constructor(context: Context) {

    private val prefs = context.getSharedPreferences("self_update_settings", Context.MODE_PRIVATE)

    fun isAutoDownloadWithMobile(packageName: String): Boolean = prefs.getBoolean("$packageName.mobile", false)

    fun isAutoDownloadWithWifi(packageName: String): Boolean = prefs.getBoolean("$packageName.wifi", false)

    fun isAutoInstall(packageName: String): Boolean = prefs.getBoolean("$packageName.install", false)

    companion object {
        @Volatile
        private var instance: KeyFilter? = null

        @JvmStatic
        fun getInstance(context: Context): KeyFilter =
            instance ?: synchronized(this) { instance ?: KeyFilter(context.applicationContext ?: context).also { instance = it } }
    }
}
