/*
 * Registers a launcher app in two fakes at once. The shadow package manager gets the package, a
 * MainActivity with a MAIN/LAUNCHER filter and, when a scheme is given, a VIEW filter. The shadow
 * LauncherApps service gets a LauncherActivityInfo for user 0. The activity's class name is always
 * the package followed by ".MainActivity", which tests rely on when they expect a started
 * component. installToolPackages runs the same path for the system packages that tools need.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.UserHandle
import org.robolectric.Shadows.shadowOf

/**
 * Installs launcher apps into the test's package manager and launcher apps service, as the device
 * would have them; tools need their system package installed.
 */
object PanelTestApps {
    fun install(context: Context, pkg: String, label: String, viewScheme: String? = null) {
        val pm = shadowOf(context.packageManager)
        val appInfo = ApplicationInfo().apply {
            packageName = pkg
            nonLocalizedLabel = label
            // FLAG_INSTALLED together with enabled makes the package count as installed and usable
            // in lookups.
            flags = ApplicationInfo.FLAG_INSTALLED
            enabled = true
        }
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = appInfo
        })
        val main = ComponentName(pkg, "$pkg.MainActivity")
        // Adds the activity only if the package manager does not already have it, so installing a
        // package twice adds no second activity.
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        val activity = ActivityInfo().apply {
            packageName = pkg
            name = main.className
            applicationInfo = appInfo
            nonLocalizedLabel = label
            enabled = true
            exported = true
        }
        // Not incremental and fully loaded (progress 1f), for user 0.
        val internal = LauncherActivityInfoInternal(activity, IncrementalStatesInfo(false, 1f, 0L), UserHandle.of(0))
        // The constructor that takes a LauncherActivityInfoInternal is hidden, hence reflection
        // with isAccessible set.
        val info = LauncherActivityInfo::class.java
            .getDeclaredConstructor(Context::class.java, LauncherActivityInfoInternal::class.java)
            .apply { isAccessible = true }
            .newInstance(context, internal)
        shadowOf(context.getSystemService(LauncherApps::class.java)).addActivity(UserHandle.of(0), info)
        // A null scheme adds no VIEW filter, so only apps given a scheme can open links.
        if (viewScheme != null) {
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(viewScheme)
            })
        }
    }

    /** The system packages behind the default tools (screenshot, screen recorder, notes). */
    fun installToolPackages(context: Context) {
        install(context, "com.oplus.screenshot", "Screenshot")
        install(context, "com.oplus.screenrecorder", "Screen recorder")
        install(context, "com.coloros.note", "Notes")
        install(context, "com.coloros.soundrecorder", "Recorder")
    }
}
