/*
 * Holds what an icon load produces for an app: label, package name, icon bitmap, version name and
 * ApplicationInfo. Name, packageName and applicationInfo can be set only from inside this module.
 */
package com.oplus.smartsidebar.panelview.filebag.appimageloader

import android.content.pm.ApplicationInfo
import android.graphics.Bitmap

class AppInfoDetail {
    var name: CharSequence? = null
        internal set
    var label: CharSequence? = null
    var packageName: String? = null
        private set

    // 图标
    var icon: Bitmap?=null

    // 版本名
    var versionName: String? = null

    // 应用信息
    var applicationInfo: ApplicationInfo? = null
        internal set


    internal fun setPackageName(packageName: String?) {
        this.packageName = packageName
    }
}
