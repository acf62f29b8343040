/*
 * Checks whether the device's OplusBuild SDK version and sub-version reach a required minimum. If
 * reading either value throws, the error is logged and false is returned.
 */
package com.oplus.smartsidebar.utils

import com.coloros.calvovo.utils.DebugLog
import com.oplus.os.OplusBuild

object OsdkUtil {
    @JvmStatic
    fun isOsdkVersionSupported(targetSdkVersion: Int, targetSdkSubVersion: Int): Boolean {
        return try {
            var isSdkVersionSupported = true
            // A target of 0 or below skips the major-version check.
            if (targetSdkVersion > 0 && OplusBuild.VERSION.SDK_VERSION < targetSdkVersion) {
                isSdkVersionSupported = false
            }
            var isSubVersionSupported = true
            // The sub-version counts only when the major versions are equal. For example, target
            // 30.2 fails on 30.1 but passes on 31.0.
            if (OplusBuild.VERSION.SDK_VERSION == targetSdkVersion && targetSdkSubVersion > 0 && OplusBuild.VERSION.SDK_SUB_VERSION < targetSdkSubVersion) {
                isSubVersionSupported = false
            }
            isSdkVersionSupported && isSubVersionSupported
        } catch (e: Exception) {
            DebugLog.e("OsdkUtil", "isOsdkVersionSupported", e)
            false
        }
    }
}
