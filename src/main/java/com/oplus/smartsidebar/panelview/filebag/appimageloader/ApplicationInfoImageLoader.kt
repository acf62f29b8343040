/*
 * Shows app and file icons in ImageViews. A bitmap already cached on the PriviVexFileInfo or
 * MediaItem is set directly; otherwise ApplicationInfoLoader loads it through an
 * AppThumbnailLoader, with a listener bound to the view and the item. The listeners apply a result
 * only when its tag equals the view's current tag. They write successful bitmaps back to the item
 * so the next display skips loading, and otherwise fall back to FileIconCache's generic file icon.
 */
package com.oplus.smartsidebar.panelview.filebag.appimageloader

import android.graphics.Bitmap
import android.widget.ImageView
import app.model2.MediaItem
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.utils.FileIconCache
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

@Suppress("UNUSED")
class ApplicationInfoImageLoader {
    /**
     * Each call builds a fresh AppThumbnailLoader from the view's context around the given
     * listener.
     */
    fun loadFileIcon(fileBean: PriviVexFileInfo, imageView: ImageView, icon: ImageLoadListener) {
        ApplicationInfoLoader.load(fileBean,imageView, AppThumbnailLoader(imageView.context, icon))
    }

    fun loadAppIcon(fileBean: MediaItem, imageView: ImageView, icon: ImageLoadListener) {
        ApplicationInfoLoader.load(fileBean,imageView, AppThumbnailLoader(imageView.context, icon))
    }

    fun displayFileIcon(baseFileBean: PriviVexFileInfo, imageView: ImageView) {
        if (baseFileBean.appIcon != null) {
            imageView.setImageBitmap(baseFileBean.appIcon)
        } else {
            loadFileIcon(baseFileBean, imageView, FileIconLoadListener(imageView, baseFileBean))
        }
    }

    fun displayAppIcon(baseFileBean: MediaItem, imageView: ImageView) {
        if (baseFileBean.thumbnail != null) {
            imageView.setImageBitmap(baseFileBean.thumbnail)
        } else {
            loadAppIcon(baseFileBean, imageView, AppIconLoadListener(imageView, baseFileBean))
        }
    }

    class FileIconLoadListener (
        private val view : ImageView,
        private val info : PriviVexFileInfo
    ) : ImageLoadListener {

        override fun onLoadFail(tag: String?, mimeType: String?) {
            // loadInner sets the view tag to the cache key, so a view rebound to another item
            // carries a different tag and this stale result is ignored.
            if (tag == view.tag as? String) {
                view.setImageDrawable(FileIconCache.getFileIcon(App.sContext, 64))
            } else {
                DebugLog.d(TAG, "onLoadFail has tag not equals viewTag")
            }
        }

        override fun onLoadSuccess(tag: String?, bitmap: Bitmap?) {
            if (tag == view.tag as? String) {
                // A null bitmap is treated like a failure: the generic icon is shown and nothing
                // is cached on the item.
                if (bitmap == null) {
                    view.setImageDrawable(FileIconCache.getFileIcon(App.sContext,
                        64))
                    DebugLog.d(TAG, "onLoadSuccess bitmap is null")
                } else {
                    // Caching on the item lets the next displayFileIcon call set the bitmap
                    // directly.
                    info.appIcon = bitmap
                    view.setImageBitmap(bitmap)
                }
            } else {
                DebugLog.d(TAG, "onLoadSuccess has tag not equals viewTag")
            }
        }
    }

    /**
     * Same tag check and fallback as FileIconLoadListener, but the bitmap is stored in
     * MediaItem.thumbnail, which displayAppIcon reads.
     */
    class AppIconLoadListener (
        private val view : ImageView,
        private val mediaItem : MediaItem
    ) : ImageLoadListener {

        override fun onLoadFail(tag: String?, mimeType: String?) {
            if (tag == view.tag as? String) {
                view.setImageDrawable(FileIconCache.getFileIcon(App.sContext, 64))
            } else {
                DebugLog.d(TAG, "onLoadFail has tag not equals viewTag")
            }
        }

        override fun onLoadSuccess(tag: String?, bitmap: Bitmap?) {
            if (tag == view.tag as? String) {
                if (bitmap == null) {
                    view.setImageDrawable(FileIconCache.getFileIcon(App.sContext,
                        64))
                    DebugLog.d(TAG, "onLoadSuccess bitmap is null")
                } else {
                    mediaItem.thumbnail = bitmap
                    view.setImageBitmap(bitmap)
                }
            } else {
                DebugLog.d(TAG, "onLoadSuccess has tag not equals viewTag")
            }
        }


    }

    companion object {
        private const val TAG = "FileImageLoader"

        /**
         * Single shared instance, created on first access under synchronization.
         */
        val sInstance: ApplicationInfoImageLoader by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ApplicationInfoImageLoader()
        }

    }
}
