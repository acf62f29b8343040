package com.oplus.smartsidebar.panelview.calvovo

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.robolectric.Shadows.shadowOf

/**
 * Installs launcher apps into the test's package manager, as the device would have them.
 */
object PanelTestApps {
    fun install(context: Context, pkg: String, label: String, viewScheme: String? = null) {
        val pm = shadowOf(context.packageManager)
        val appInfo = ApplicationInfo().apply {
            packageName = pkg
            nonLocalizedLabel = label
            flags = ApplicationInfo.FLAG_INSTALLED
            enabled = true
        }
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = appInfo
        })
        val main = ComponentName(pkg, "$pkg.MainActivity")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        if (viewScheme != null) {
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(viewScheme)
            })
        }
    }
}
