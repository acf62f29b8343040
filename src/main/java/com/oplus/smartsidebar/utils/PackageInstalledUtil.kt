/*
 * Tests installation by asking PackageManager for the package's info with no extra flags. A lookup
 * that fails by name counts as not installed.
 */
package com.oplus.smartsidebar.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Whether packageName is installed for the current user.
 */
fun isPackageInstalled(context: Context, packageName: String): Boolean {
    return try {
        // Only NameNotFoundException becomes false; any other exception from the lookup reaches
        // the caller.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
