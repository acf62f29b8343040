/*
 * Reports bitmap load results to a listener and reads app details from a package, holding a
 * context, its package manager and the listener given at construction. onBitmapLoaded forwards
 * each result to the listener as a success or a failure, and loadAppIcon asks ApkInfoUtil for
 * details only for one flag value. release clears all three references, so calls made after it no
 * longer reach the listener.
 */
package com.oplus.smartsidebar.panelview.filebag.appimageloader

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.widget.ImageView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.utils.ApkInfoUtil

class AppThumbnailLoader(context: Context?, imageLoadListener: ImageLoadListener?) {
    private var context: Context? = null
    private var listener: ImageLoadListener? = null
    private var packageManager: PackageManager? = null
    /**
     * After this, onBitmapLoaded returns at its first check and loadAppIcon passes a null context
     * to ApkInfoUtil.
     */
    fun release() {
        context = null
        packageManager = null
        listener = null
    }

    fun onBitmapLoaded(
        imageView: ImageView,
        bitmap: Bitmap?,
        key: String?,
    ) {
        if (listener == null) {
            return
        }
        // A recycled bitmap is reported as a failure, just like a missing one.
        if (bitmap == null || bitmap.isRecycled) {
            listener?.onLoadFail(key, "bitmap is null or isRecycled")
            return
        }
        listener?.onLoadSuccess(key, bitmap)
    }

    /**
     * Returns null for any flag other than 64, and also when parsing throws; the exception is only
     * logged.
     */
    fun loadAppIcon(packageName: String?, packageFlag: Int): AppInfoDetail? {
        var appInfoDetail: AppInfoDetail? = null
        try {
            if (packageFlag == 64) {
                appInfoDetail = ApkInfoUtil.parseApkInfo(context, packageName)
            }
        } catch (e: Exception) {
            DebugLog.e("ApplicationThumbnailLoaderListener", "fetchImage  error " + e.message)
        }

        return appInfoDetail
    }

    init {
        this.context = context
        packageManager = context?.packageManager
        listener = imageLoadListener
    }

    companion object
}
