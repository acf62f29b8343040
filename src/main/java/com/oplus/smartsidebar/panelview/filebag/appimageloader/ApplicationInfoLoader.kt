/*
 * Loads icons for PriviVexFileInfo and MediaItem entries inside runInBackground. Each load builds
 * a cache key from path, size, a config flag and modification time, stores it as the ImageView
 * tag, calls loader.loadAppIcon, and hands the bitmap back through runDelayedTask. The view tag is
 * checked again so that a view reused for another item does not get this item's icon. Exceptions
 * are logged and dropped.
 */
package com.oplus.smartsidebar.panelview.filebag.appimageloader

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.model2.MediaItem
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.utils.ConfigTask
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.utils.runDelayedTask
import com.oplus.smartsidebar.utils.runInBackground
import java.io.File

/**
 * app图标
 */
internal object ApplicationInfoLoader {
    private const val TAG = "ApplicationInfoLoader"

    //检查tag
    private fun isTagMatch(tag: String?, imageView: ImageView): Boolean {
        return tag == imageView.tag
    }

    /**
     * Example: localPath "/a/b.apk", size 4096, flag value true, no update time and the file
     * present gives "/a/b.apk1000true0". If the file is missing, a previous view tag that starts
     * with the same prefix is reused, which keeps its old time suffix. A null size counts as 0.
     */
    private fun buildFileCacheKey(fileBean: PriviVexFileInfo, imageView: ImageView) : String {
        val flag = ConfigTask.isFlagEnabled(App.sContext)
        var key = fileBean.localPath + java.lang.Long.toHexString(fileBean.fileSize ?: 0L) + flag
        val updateTime = fileBean.updateTime ?: 0L
        if (updateTime > 0) {
            key += java.lang.Long.toHexString(updateTime)
        } else if (File(fileBean.localPath).exists()) {
            key += java.lang.Long.toHexString(0L)
        } else {
            val oldPath = imageView.tag
            if (oldPath is String && oldPath.startsWith(key)) {
                DebugLog.d(TAG, " load old tag = $oldPath")
                key = oldPath
            }
        }
        return key
    }
    /**
     * 创建缓存 key
     * path + 文件 size + flag + 修改时间
     */
    private fun buildCacheKey(mediaItem: MediaItem, imageView: ImageView): String {
        // Same key layout as buildFileCacheKey, using absolutePath, size and dateModified.
        val flag = ConfigTask.isFlagEnabled(App.sContext)
        var key = mediaItem.absolutePath + java.lang.Long.toHexString(mediaItem.size) + flag
        if (mediaItem.dateModified > 0) {
            key += java.lang.Long.toHexString(mediaItem.dateModified)
        } else if (File(mediaItem.absolutePath).exists()) {
            key += java.lang.Long.toHexString(0L)
        } else {
            val oldPath = imageView.tag
            if (oldPath is String && oldPath.startsWith(key)) {
                DebugLog.d(TAG, " load old tag = $oldPath")
                key = oldPath
            }
        }
        return key
    }

    /**
     * 真正加载文件 Icon
     */
    fun load(baseFileBean: PriviVexFileInfo, imageView: ImageView,loader: AppThumbnailLoader){
        // Key building also runs inside the runInBackground block, and any exception from it or
        // from loading is logged and dropped.
        runInBackground {
            try {
                loadInner(
                    buildFileCacheKey(baseFileBean, imageView),
                    baseFileBean.localPath,
                    imageView,
                    loader
                )
            } catch (e: Exception) {
                DebugLog.w(TAG, "error: $e")
            }
        }
    }

    /**
     * 真正加载 App Icon
     */
    fun load(baseFileBean: MediaItem, imageView: ImageView,loader: AppThumbnailLoader) {
        runInBackground {
            try {
                loadInner(
                    buildCacheKey(baseFileBean, imageView),
                    baseFileBean.absolutePath,
                    imageView,
                    loader
                )
            } catch (e: Exception) {
                DebugLog.w(TAG, "error: $e")
            }
        }
    }

    private fun loadInner(
        tag: String?,
        path: String?,
        imageView: ImageView,
        loader: AppThumbnailLoader
    ) {
        // An empty key stops the load before the view tag is touched.
        if (TextUtils.isEmpty(tag)) {
            DebugLog.d(TAG, " load tag has null and path:$path")
            return
        }

        // Tagging first lets later checks and the listeners recognise results for this key; a
        // newer load on the same view overwrites it.
        imageView.tag = tag
        // A hidden view keeps the new tag but is not loaded.
        if (imageView.visibility != View.VISIBLE) {
            DebugLog.d(TAG, "imageView not visible:$path")
            return
        }
        // Checks again, because another load may have replaced the tag after it was set above.
        if (path == null || !isTagMatch(tag, imageView)) {
            return
        }
        val appInfo = loader.loadAppIcon(path,64)
        if (appInfo == null) {
            DebugLog.d(TAG, "applicationInfoDetail is null:$path")
            loader.release()
            return
        }
        val fetchImage: Bitmap? = appInfo.icon
        // There are three outcomes. If the tag still matches and there is an icon, the bitmap is
        // delivered through runDelayedTask. If the icon is null, null is passed to onBitmapLoaded.
        // If the tag changed and there is an icon, the result is dropped. Each outcome releases
        // the loader.
        if (isTagMatch(tag, imageView) && fetchImage != null) {
            runDelayedTask {
                val label = appInfo.label
                val packageName = appInfo.packageName
                DebugLog.d(TAG, "realLoad put cache = $tag $label $packageName")
                loader.onBitmapLoaded(imageView, fetchImage, tag)
                loader.release()
            }
        }
        else
        {
            if(fetchImage == null) {
                runDelayedTask {
                    loader.onBitmapLoaded(imageView, null, tag)
                    loader.release()
                }
            } else {
                loader.release()
            }
        }
    }
}
