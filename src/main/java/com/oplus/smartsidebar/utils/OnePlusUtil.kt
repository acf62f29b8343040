/*
 * Reports whether Build.BRAND equals "oneplus", with letter case ignored.
 */
package com.oplus.smartsidebar.utils

import android.os.Build

object OnePlusUtil {
    @JvmStatic
    fun isOnePlus(): Boolean {
        return "oneplus".equals(Build.BRAND, ignoreCase = true)
    }
}
