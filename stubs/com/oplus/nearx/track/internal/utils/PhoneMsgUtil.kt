// Stand-in for the track SDK's phone info: the device description sent with config requests and
// the OS version, and the app's version name.
package com.oplus.nearx.track.internal.utils

import android.app.ActivityThread
import android.os.Build

object PhoneMsgUtil {
    fun getDeviceInfo(): Map<String, String> = mapOf(
        "brand" to Build.BRAND, "model" to Build.MODEL, "android" to Build.VERSION.RELEASE
    )

    fun getOsVersion(): String? = Build.VERSION.INCREMENTAL

    fun getAppVersionName(): String = ActivityThread.currentApplication().let {
        it.packageManager.getPackageInfo(it.packageName, 0).versionName ?: ""
    }
}
