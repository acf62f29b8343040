// Stand-in for the config SDK's device description: the conditions a config is matched on
// (DeviceParams, built from a DeviceProfile) and the network state (DeviceInfo).
package com.heytap.nearx.tangramconfig.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

class DeviceProfile(
    val regionCode: String = "",
    val deviceInfo: Map<String, String>? = null,
    val extras: Map<String, String> = emptyMap()
)

class DeviceParams(
    val packageName: String,
    val versionCode: Int,
    val versionName: String,
    val regionCode: String,
    val processName: String,
    val customMap: Map<String, String> = emptyMap(),
    val tags: Map<String, String> = emptyMap()
) {
    val buildNumber: String = Build.DISPLAY
    val channelId: String = ""
    val platformBrand: String = Build.BRAND
    val platformAndroidVersion: String = Build.VERSION.RELEASE
    val platformOsVersion: String = Build.VERSION.INCREMENTAL
    val model: String = Build.MODEL
    val adg: Int = 0
    val preview: Int = 0
    val width: Int = 0
    val height: Int = 0
    val maxSdkVersion: Int = Build.VERSION.SDK_INT
    val minAppVersion: Long = versionCode.toLong()
    val maxAppVersion: Long = versionCode.toLong()
    val mccList: List<String> = emptyList()
    val mncList: List<String> = emptyList()
    val regionMarks: List<String> = listOf(regionCode)
    val hasNavi: Boolean = false
    val apiLevels: List<Int> = listOf(Build.VERSION.SDK_INT)
    val timeZone: String = java.util.TimeZone.getDefault().id
    val screenSizes: String = ""
    val supportRegion: String = regionCode
    val did: String = ""
    val country: String = regionCode
    val appVersion: Int get() = versionCode

    fun packageName() = packageName
    fun appVersion() = versionCode

    override fun toString() = "DeviceParams(package=$packageName, version=$versionCode, region=$regionCode, process=$processName, custom=$customMap)"
}

class DeviceInfo(private val context: Context) {
    fun isNetworkAvailable(): Boolean = getNetworkType(context) != "UNKNOWN"

    companion object {
        /** "WIFI", "MOBILE" or "UNKNOWN" (no usable network). */
        fun getNetworkType(context: Context): String {
            val cm = context.getSystemService(ConnectivityManager::class.java) ?: return "UNKNOWN"
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "UNKNOWN"
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "WIFI"
                else -> "UNKNOWN"
            }
        }
    }
}
