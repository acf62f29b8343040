/*
 * Wraps Glide loading of images from link strings, content URIs and local file paths, always
 * through the application context and resized to a requested size. Each loader builds its own
 * RequestOptions whose signature is keyed on the source, so cache entries are separated by that
 * key. Three of the loaders deliver their result asynchronously into an ImageView or a callback.
 * loadDrawableSync blocks the calling thread until the drawable is ready, so it belongs on a
 * background thread. Failures are logged or returned as null and are not rethrown.
 */
package app.util

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog

import java.io.File

import com.bumptech.glide.request.target.SimpleTarget

import com.bumptech.glide.request.transition.Transition

import com.bumptech.glide.signature.ObjectKey

object ImageLoadUtil {

    @JvmStatic
    fun clear(view: View) {
        // An ImageView that shows nothing is skipped. Any other view, or an ImageView that has a
        // drawable, has its pending request cancelled and its resources released.
        if (view is ImageView && view.drawable == null)
            return
        Glide.with(App.sContext)
            .clear(view)
    }

    /**
     * 解析图片链接加载到 ImageView
     * @param linkUri 图片链接
     * @param placeholderResId 占位图
     * @param errorResId 加载错误占位图
     */
    @JvmStatic
    fun load(imageView: ImageView, width: Int = imageView.measuredWidth, height: Int = imageView.measuredHeight, linkUri: String, placeholderResId: Int? = null, errorResId: Int? = null) {
        // An empty link returns before any request is made, so the view keeps whatever it already
        // showed and no placeholder is set.
        if (linkUri.isEmpty())
            return
        try {
            // The target size comes from the arguments, which default to the view's measured size,
            // and centerCrop fills that size completely.
            val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .signature(ObjectKey(linkUri))
                .override(width, height)
                .centerCrop()
            placeholderResId?.let { requestOptions.placeholder(it) }
            errorResId?.let { requestOptions.error(it) }

            Glide.with(App.sContext)
                .load(linkUri)
                .apply(requestOptions)
                .into(imageView)
        } catch (e: Exception) {
            DebugLog.e("ImageLoadUtil", "Glide Exception ${e.message}")
        }
    }

    @JvmStatic
    fun loadDrawableSync(width: Int, height: Int, linkUri: String): Drawable? {
        return try {
            val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .signature(ObjectKey(linkUri))
                .override(width, height)
                .centerCrop()

           // submit starts the load and get waits for it. Any throwable from the load, the wait or
           // an interruption yields null instead.
           Glide.with(App.sContext)
                .asDrawable()
                .load(linkUri)
                .apply(requestOptions)
                .submit()
                .get()
        } catch (e: Throwable) {
           null
        }
    }

    /**
     * 解析图片链接加载 Drawable
     * @param skipMemoryCache 是否跳过 Glide 内存缓存
     */
    @JvmStatic
    fun loadDrawable(width: Int, height: Int, uri: Uri, skipMemoryCache: Boolean, callback: (Uri, Drawable?) -> Unit) {
        try {
            val requestOptions = RequestOptions()
            // Skipping the memory cache also turns off disk caching, so every call decodes from
            // the URI again.
            if (skipMemoryCache)
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
            else
                requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            requestOptions.signature(ObjectKey(uri))
                .override(width, height)
                .centerCrop()

            Glide.with(App.sContext)
                .asDrawable()
                .load(uri)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(object : SimpleTarget<Drawable>() {
                    // The callback gets the URI on both success and failure so callers can tell
                    // which request finished; a failure passes a null drawable.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        DebugLog.e("ImageLoadUtil", "Glide getImageByGlide onLoadFailed")
                        callback(uri, null)
                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        callback(uri, resource)
                    }
                })
        } catch (e: Exception) {
            DebugLog.e("ImageLoadUtil", "Glide getImageByGlide Exception ${e.message}")
        }
    }

    /**
     * 解析图片路径加载到 ImageView
     * @param path 本地图片路径
     * @param placeholderResId 占位图
     * @param errorResId 加载错误占位图
     */
    @JvmStatic
    fun loadFile(width: Int, height: Int, path: String?, imageView: ImageView, placeholderResId: Int? = null, errorResId: Int? = null) {
        if (path.isNullOrEmpty())
            return
        try {
            // The file is loaded through a file URI, but the cache signature uses the raw path
            // string, and unlike the link loader no crop is applied.
            val uri = Uri.fromFile(File(path))
            val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .signature(ObjectKey(path))
                .override(width, height)
            placeholderResId?.let { requestOptions.placeholder(it) }
            errorResId?.let { requestOptions.error(it) }

            // The image is loaded as a bitmap so that the 200 ms bitmap cross-fade plays when it
            // replaces the placeholder.
            Glide.with(App.sContext)
                .asBitmap()
                .load(uri)
                .apply(requestOptions)
                .transition(BitmapTransitionOptions.withCrossFade(200))
                .into(imageView)
        } catch (e: Exception) {
            DebugLog.e("ImageLoadUtil", "Glide Exception ${e.message}")
        }
    }

}
