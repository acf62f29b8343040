/*
 * Reads package metadata from an apk file on disk without installing it and gathers the label,
 * icon bitmap, version name, package name and ApplicationInfo into an AppInfoDetail. parseApkInfo
 * does the work: PackageManager parses the archive, the file path is set on the ApplicationInfo so
 * resources resolve from that file, and drawableToBitmap turns the icon into a bitmap.
 */
package com.oplus.smartsidebar.panelview.filebag.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.oplus.smartsidebar.panelview.filebag.appimageloader.AppInfoDetail

/**
 * Description: Parse apk info
 **/
object ApkInfoUtil {
    /**
     * Returns null only when context or path is null; an archive that cannot be parsed still
     * yields an empty AppInfoDetail whose fields keep their defaults, so callers cannot use null
     * to detect a bad file.
     */
    fun parseApkInfo(context: Context?, apkFilePath: String?): AppInfoDetail? {
        context ?: return null
        apkFilePath ?: return null
        val pm: PackageManager = context.packageManager
        // getPackageArchiveInfo returns null when the file is not a readable package, which skips
        // all field filling below.
        val packageInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES)
        //通过ApplicationInfo获取到相关APK信息
        val appInfoDetail = AppInfoDetail()
        if (packageInfo != null) {
            val appInfo: ApplicationInfo? = packageInfo.applicationInfo
            if (appInfo != null) {
                // 设置apk路径，用于加载应用名和图标
                appInfo.sourceDir = apkFilePath
                appInfo.publicSourceDir = apkFilePath
                appInfoDetail.label = pm.getApplicationLabel(appInfo).toString() //获取应用名
                var icon: Drawable? = null
                icon = pm.getApplicationIcon(appInfo)
                //若获取的icon为空，则通过这种方法获取
                if (icon == null) {
                    icon = appInfo.loadIcon(pm)
                }
                // A drawable with no intrinsic size converts to null, so the icon field can be
                // null even when an icon was loaded.
                appInfoDetail.icon = icon?.let { drawableToBitmap(it) }
                //图标设置
                appInfoDetail.versionName = packageInfo.versionName
                //版本名字
                appInfoDetail.setPackageName(appInfo.packageName)
                //获取到包名
                appInfoDetail.applicationInfo = appInfo
            }
        }
        return appInfoDetail
    }

    /**
     * 将Drable转成Bitmap,用于application icon展示
     * @return 返回bitmap
     */
    private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        // 取 drawable 的长宽
        if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            val w = drawable.intrinsicWidth
            val h = drawable.intrinsicHeight

            // 建立对应 bitmap
            if (w > 0 && h > 0) {
                // ARGB_8888 keeps the alpha channel so transparent icon corners stay transparent;
                // a 192x192 icon takes 192*192*4 = 147456 bytes.
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                // 建立对应 bitmap 的画布
                val canvas = Canvas(bitmap)
                // A drawable's bounds start empty, so without setBounds the draw call would paint
                // nothing; matching the canvas size fills the whole bitmap.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                // 把 drawable 内容画到画布中
                drawable.draw(canvas)
                return bitmap
            }
        }
        // Reached when the drawable is null or reports a non-positive intrinsic size, as a
        // ColorDrawable does with -1.
        return null
    }
}
