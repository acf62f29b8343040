// Stand-in for the config SDK's data-source pieces: the callback of the data-source manager (a
// ConfigDataSource2 whose stat and event calls are its newStat and trackEvent) and the shared
// preferences of a config directory (DirConfigSp).
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.stat.TaskStat
import java.io.File

interface DataSourceCallback : ConfigDataSource2 {
    fun newStat(configItem: UpdateConfigItem): TaskStat
    fun trackEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
    fun onLoadFailure(t: Throwable)

    override fun createStat(configProduct: UpdateConfigItem): TaskStat = newStat(configProduct)

    override fun recordEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) =
        trackEvent(context, categoryId, eventId, map)
}

class DirConfigSp(context: Context, private val name: String) {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val dataDir: File? = context.applicationInfo?.dataDir?.let { File(it) }

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun getInt(key: String, def: Int) = prefs.getInt(key, def)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getBoolean(key: String, def: Boolean) = prefs.getBoolean(key, def)
    fun remove(key: String) = prefs.edit().remove(key).apply()

    /** The folder the app's shared preference files are in. */
    fun getSharedPrefsDir(): File? = dataDir?.let { File(it, "shared_prefs") }

    fun clearSharedPreferences(context: Context, prefsName: String) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
