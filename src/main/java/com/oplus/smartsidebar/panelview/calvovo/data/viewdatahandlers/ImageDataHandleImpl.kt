/*
 * Builds icon bitmaps for side-panel entries and hands them back through callbacks, mostly on
 * background handlers. Each request goes through getBitmap, which chooses app, shortcut or tool
 * handling from the entry type and then reports a bitmap or a lottie asset through updateRes. Two
 * LruCaches keyed by alias hold single icons, and a few nullable fields hold composed 2x2 folder
 * bitmaps that the clear methods reset. Folder bitmaps are drawn by a recursive chain that moves
 * on to the next slot only from inside each icon's callback. Scene pictures and linked tool icons
 * are loaded through Glide.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.coloros.smartsidebar.R

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.LruCache
import android.util.StateSet
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.coloros.common.App
import com.coloros.common.GlideApp
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.RecentAppIcon
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ShortcutEntryHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IImageDataHandler
import com.oplus.smartsidebar.utils.DisplayUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.runDelayed
import com.oplus.smartsidebar.utils.runInBackground
import app.util.ImageLoadUtil
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.stream.Collectors

object ImageDataHandleImpl : IImageDataHandler {
    private const val ICON_NUM = 4
    /**
     * Folder sub-icons are cached under this prefix plus the alias, so their small bitmaps never
     * replace the full-size icon stored for the same alias.
     */
    private const val SUB_ICON_PREFIX = "sub_icon_"
    private val TAG = ImageDataHandleImpl::class.java.simpleName
    /**
     * Default bitmap size that createBitmap uses when both requested dimensions are zero.
     */
    var mWidth = App.sContext.resources.getDimension(R.dimen.coloros_ep_entry_icon_width)
    var mHeight =
        App.sContext.resources.getDimension(R.dimen.coloros_ep_entry_icon_height)
    /**
     * LruCache's default sizeOf counts each entry as one, so this limit is an entry count. For
     * example, a 256 MB heap gives 268435456 / 1024 / 8 = 32768 entries.
     */
    private val mImageCache: LruCache<String, Bitmap> = LruCache(cacheSize().toInt())
    /**
     * Holds only shortcut icons, with a third of the main cache's limit (32768 / 3 = 10922 in the
     * example above).
     */
    private val mShoutCutCache: LruCache<String, Bitmap> = LruCache((cacheSize() / 3).toInt())
    private val mPoint: Point = Point()
    /**
     * Callbacks of scene picture loads that failed, keyed by picture link or scene key, so a later
     * successful load of the same key can also deliver to them.
     */
    private val mSceneCallbacks = HashMap<String, (drawable: Drawable?, isCache: Boolean)->Unit>()
    /**
     * getAppIcon uses these packages and clockPkgs to skip both cache lookup and cache storage.
     */
    val calendarPkgs =
        arrayOf(
            "com.coloros.calendar",
            "com.oplus.calendar",
        )

    val clockPkgs =
        arrayOf(
            "com.coloros.alarmclock",
            "com.oneplus.deskclock",
        )

    /**
     * Composed folder bitmap from quickBackAppFolderBitmap. Once set, it is returned as is until
     * clearToolIconCache nulls it.
     */
    var allAppIconCache: Bitmap? = null
    /**
     * Composed tool-folder bitmaps, one for each panel, because the panels use different padding.
     * setToolFolderBitmap resets them when the tool keys change.
     */
    var editPanelToolFolderIconCache: Bitmap? = null
    var allAppPanelToolFolderIconCache: Bitmap? = null

    /**
     * Snapshot of the keys last used for the tool folder. setToolFolderBitmap compares the current
     * keys against it to decide whether the composed bitmaps are stale.
     */
    @Volatile
    private var toolFolderDataCache: ArrayList<String>? = null

    /**
     * Shared by every folder drawing. The composing methods switch on anti-aliasing before they
     * draw.
     */
    private val paint = Paint()

    /**
     * Returns an eighth of the maximum heap expressed in kilobytes, but both caches use it as an
     * entry count.
     */
    private fun cacheSize(): Long {
        val maxMemory: Long = Runtime.getRuntime().maxMemory()
        val maxKey = maxMemory / 1024

        // use 1/8 for cache
        val cacheSize: Long = maxKey / 8
        DebugLog.e(TAG, "$maxMemory --- $maxKey   $cacheSize")
        return cacheSize
    }

    /**
     * Returns the top-left corner of slot 0 to 3 in a 2x2 grid. In left-to-right layouts the order
     * is top-left, top-right, bottom-left, bottom-right, and right-to-left layouts swap the
     * columns. Any other index gives (0, 0).
     */
    private fun calculateSubIconPosition(isAllPanel: Boolean, index: Int, iconSize: Int): Pair<Float, Float> {
        var left = 0f
        var top = 0f
        val half = if(isAllPanel) App.sContext.resources
            .getDimension(R.dimen.all_app_folder_sub_image_padding_parent)
        else {
            App.sContext.resources
                .getDimension(R.dimen.user_panel_folder_sub_image_padding_parent)
        }
        val interval = App.sContext.resources
            .getDimension(R.dimen.user_panel_folder_sub_image_padding_self)
        // Worked example: with half = 4, iconSize = 20 and interval = 2, slot 3 in a left-to-right
        // layout lands at left = 20 + 4 + 2 = 26 and top = 26.
        if (index == 0) {
            left = if (!isRtl()) half else iconSize + half + interval
            top = half
        }
        if (index == 1) {
            left = if (!isRtl()) iconSize + half + interval else half
            top = half
        }
        if (index == 2) {
            left = if (!isRtl()) half else iconSize + half + interval
            top = iconSize + half + interval
        }
        if (index == 3) {
            left = if (!isRtl()) iconSize + half + interval else half
            top = half + iconSize + interval
        }
        return left to top
    }

    /**
     * cacheType 1 clears only the shortcut cache, and every other value clears both caches. A null
     * or blank pkg clears everything.
     */
    fun clearIconCache(cacheType: Int = 0, pkg: String? = null) {
        when (cacheType) {
            1 -> {
                clearShortCutCache(pkg)
            }
            else -> {
                clearImageCache(pkg)
                clearShortCutCache(pkg)
            }
        }
    }

    /**
     * A non-blank key removes only the entry stored under exactly that string. Entries stored
     * under the SUB_ICON_PREFIX form of the same alias stay cached.
     */
    fun clearImageCache(pkg: String? = null) {
        if (pkg.isNullOrBlank()) { //删除掉所有缓存
            mImageCache.evictAll();
        } else {
            mImageCache.remove(pkg)
        }
    }

    fun clearShortCutCache(pkg: String? = null) {
        if (pkg.isNullOrBlank()) { //删除掉所有缓存
            mShoutCutCache.evictAll();
        } else {
            mShoutCutCache.remove(pkg)
        }
    }

    /**
     * Drops all composed folder bitmaps and the tool key snapshot, so the next folder request
     * redraws from scratch.
     */
    fun clearToolIconCache() {
        editPanelToolFolderIconCache = null
        allAppPanelToolFolderIconCache = null
        toolFolderDataCache = null
        allAppIconCache = null
    }

    /**
     * Rasterizes the drawable onto a new ARGB_8888 bitmap and stores it under key only when
     * useCache is true. Any throwable is logged and turned into a null result.
     */
    internal fun createBitmap(
        key: String,
        drawable: Drawable,
        imageWidth: Int,
        imageHeight: Int,
        useCache: Boolean = true,
    ): Bitmap? {
        DebugLog.d(
            TAG,
            "createBitmap: key=$key, imageWidth=$imageWidth, imageHeight=$imageHeight, useCache=$useCache"
        )

        try {
            var drawable = drawable
            var bitmap: Bitmap

            // Mutating first keeps the setState and setBounds calls below from changing drawables
            // that share the same constant state.
            if (drawable.constantState != null) {
                drawable = drawable.mutate()
            }
            var mImageWidth = imageWidth
            var mImageHeight = imageHeight
            // The default size applies only when both dimensions are zero. A single zero dimension
            // goes on to Bitmap.createBitmap, which rejects it, and the method returns null.
            if (mImageWidth == 0 && mImageHeight == 0) {
                mImageWidth = this.mWidth.toInt()
                mImageHeight = this.mHeight.toInt()
            } else {
                mImageWidth = imageWidth
                mImageHeight = imageHeight
            }
            bitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Clearing the state draws the plain, unpressed appearance.
            drawable.setState(StateSet.NOTHING)
            drawable.setBounds(0, 0, mImageWidth, mImageHeight)
            drawable.draw(canvas)
            if (useCache) {
                mImageCache.put(key, bitmap)
            }
            return bitmap
        } catch (e: Throwable) {
            DebugLog.e(TAG, "createBitmap error: $e")
        }
        return null
    }

    /**
     * On a cache hit the cached bitmap is returned without checking its size against the requested
     * one. On a miss the decoded shortcut bitmap is scaled to the exact target size with
     * filtering, then cached.
     */
    private fun createShortCutBitmap(key: String, bitmap: Bitmap, imageWidth: Int, imageHeight: Int): Bitmap {
        var cacheBitmap = getShortCutCacheBitmap(key)
        if (cacheBitmap == null) {
            val drawableWidth = bitmap.width
            val drawableHeight = bitmap.height
            // Example: a 192x192 source scaled to 96x96 gives a scale of 0.5 on both axes.
            val mWidthScale = imageWidth.toFloat() / drawableWidth;
            val mHeightScale = imageHeight.toFloat() / drawableHeight
            val matrix = Matrix()
            matrix.setScale(mWidthScale, mHeightScale)
            cacheBitmap = Bitmap.createBitmap(bitmap, 0, 0, drawableWidth, drawableHeight, matrix, true)
            mShoutCutCache.put(key, cacheBitmap)
        }
        return cacheBitmap
    }

    /**
     * Draws up to four entries into the folder canvas, one slot per call. The next index is
     * requested only from inside getBitmap's callback, so the chain advances only when that
     * callback runs. When the slots or the list run out, the bitmap is stored in allAppIconCache
     * and posted to callBack.
     */
    private fun drawAppFolderSubIcon(
        canvas: Canvas,
        allAppIconCache: Bitmap,
        editPanelList: List<AppLabelData>,
        index: Int,
        callBack: (bitmap: Bitmap?) -> Unit
    ) {
        if (index <= editPanelList.size - 1 && index <= 3) {
            val iconSize = ResourceUtil.getDimensionInt(R.dimen.user_panel_folder_sub_image_size)
            val (left, top) = calculateSubIconPosition(false, index, iconSize)
            if (editPanelList[index].entryBean != null) {
                // Passing true makes the icon use a SUB_ICON_PREFIX cache key. An entry that
                // reports a lottie asset gets a null bitmap, so its slot stays empty.
                getBitmap(
                    editPanelList[index], { _, _, bitmap ->
                        //后面需要考虑lottie动画
                        if (bitmap != null) {
                            DebugLog.d(
                                TAG,
                                "drawAppFolderSubIcon: left $left top $top iconSize $iconSize index $index"
                            )
                            bitmap.density = canvas.density
                            canvas.drawBitmap(bitmap, left, top, paint)
                        }
                        drawAppFolderSubIcon(
                            canvas, allAppIconCache, editPanelList,index + 1, callBack
                        )
                    }, iconSize, iconSize, true
                )
            }else{//注意，这里是处理entryBean为null的情况
                // Setting the index to the list size ends the chain at once, so the remaining
                // slots stay blank and the finishing branch runs.
                drawAppFolderSubIcon(
                    canvas, allAppIconCache, editPanelList, editPanelList.size, callBack
                )
            }
        }else{
            this.allAppIconCache = allAppIconCache
            runDelayed {
                callBack(allAppIconCache)
            }
        }
    }

    /**
     * Reports a themed app icon. Clock and calendar packages are rebuilt on every call. Other
     * packages are looked up in mImageCache first.
     */
    private fun getAppIcon(bean: EntryBean, imageWidth: Int, imageHeight: Int, callback: (assetName: String?, lottieScale: Float?, bitmap: Bitmap?) -> Unit, isAppFolderCreate: Boolean) {
        // 时钟和日历应用的图标不走缓存，每次加载时重新读取
        val cacheKey = if (isAppFolderCreate) SUB_ICON_PREFIX + bean.alias else bean.alias
        if (bean.pkg in clockPkgs || bean.pkg in calendarPkgs) {
            val drawable = CalvoVoUtils.getThemedAppIcon(bean)
                ?: App.sContext.resources.getDrawable(android.R.drawable.sym_def_app_icon)
            // Passing false means this bitmap never enters the cache.
            val bitmap = createBitmap(cacheKey, drawable, imageWidth, imageHeight, false)
            updateRes(bean, callback, bitmap)
        } else {
            var bitmap = getCacheBitmap(cacheKey)
            if (bitmap == null) {
                //转换主题图标
                var isInstalled = true
                var drawable = CalvoVoUtils.getThemedAppIcon(bean)
                // A missing themed icon falls back to the system default icon and is not cached,
                // so the next request tries the themed icon again.
                if(drawable == null) {
                    drawable = App.sContext.resources.getDrawable(android.R.drawable.sym_def_app_icon)
                    isInstalled = false
                }
                bitmap = createBitmap(cacheKey, drawable, imageWidth, imageHeight, isInstalled)
            }
            updateRes(bean, callback, bitmap)
        }
    }

    /**
     * Returns without calling back when data is null, is not an AppLabelData, or has no entryBean.
     * Entry types other than 0, 1, 2, 4 and 7 are also ignored without a callback.
     */
    private fun getBitmap(data: TitleLabelData?, callback: (assetName: String?, lottieScale: Float?, bitmap: Bitmap?) -> Unit, imageWidth: Int, imageHeight: Int, isAppFolderCreate: Boolean = false) {
        data ?: return
        if (data !is AppLabelData) return
        val entry = data.entryBean ?: return
        when (entry.type) {
            2, 4, 7 -> {
                getAppIcon(entry, imageWidth, imageHeight, callback, isAppFolderCreate)
            }
            1 -> {
                getShortCutIcon(entry, imageWidth, imageHeight, callback, isAppFolderCreate)
            }
            0 -> {
                getToolAppIcon(entry, imageWidth, imageHeight, callback, isAppFolderCreate)
            }
        }
    }

    /**
     * Plain lookup in mImageCache. It only logs a miss when debug logging is on.
     */
    private fun getCacheBitmap(cacheKey: String): Bitmap? {
        var bitmap = mImageCache.get(cacheKey)
        if(bitmap == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, CalvoVoUtils.formatPkgName(cacheKey) + " is not have cache bitmap ,need create and put")
        }
        return bitmap
    }

    /**
     * Builds one RecentAppIcon per entry, in input order. The callback fills the asset, scale and
     * bitmap fields of the object created for that entry. An empty input still calls back once,
     * with an empty list.
     */
    private fun getRecentAppBitmaps(data: List<AppLabelData>, callback: (iconList : List<RecentAppIcon>) -> Unit, width: Int, height: Int){
        val iconsList = ArrayList<RecentAppIcon>()
        data.forEach{
            val recentAppIcon = RecentAppIcon()
            getBitmap(it, { assetName, scale, bitmap ->
                recentAppIcon.assetName = assetName
                recentAppIcon.scale = scale
                recentAppIcon.iconBitmap = bitmap
                DebugLog.d(TAG, "assetName = $assetName, scale = $scale, bitmap = $bitmap")
            }, width, height, false)
            // When the entry carries an app icon URL, the network drawable is loaded synchronously
            // on the current handler thread.
            it.ruleInfo?.appIcon?.let { appIconUrl ->
                recentAppIcon.appIconUrl = appIconUrl
                recentAppIcon.netDrawable = ImageLoadUtil.loadDrawableSync(width, height, appIconUrl)
                DebugLog.d(TAG, "appIconUrl = $appIconUrl, drawable = ${recentAppIcon.netDrawable}")
            }
            iconsList.add(recentAppIcon)
        }
        DebugLog.d(TAG, "getRecentAppBitmaps ${iconsList.map { it.toString() }}")
        callback(iconsList)
    }

    private fun getShortCutCacheBitmap(cacheKey: String) : Bitmap? {
        var shortCutBitmap = mShoutCutCache.get(cacheKey)
        if(shortCutBitmap == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, CalvoVoUtils.formatPkgName(cacheKey) + " is not have cache bitmap ,need create and put")
        }
        return shortCutBitmap
    }

    /**
     * Tries the shortcut's own icon bytes first and falls back to the themed app icon. Both
     * results are kept only in mShoutCutCache.
     */
    private fun getShortCutIcon(bean: EntryBean, imageWidth: Int, imageHeight: Int, callback: (assetName: String?, lottieScale: Float?, bitmap: Bitmap?) -> Unit, isAppFolderCreate: Boolean) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "shortcut is found $bean")
        }
        val cacheKey = if (isAppFolderCreate) SUB_ICON_PREFIX + bean.alias else bean.alias
        var bitmap = getShortCutCacheBitmap(cacheKey)
        // if bitmap is null , then create and put to cache
        if (bitmap == null) {
            var icon: ByteArray?
            var drawable: Bitmap? = null
            try {
                // Any exception while reading or decoding the bytes is logged and leaves drawable
                // null, which leads to the app-icon fallback.
                icon = ShortcutEntryHelper.getActiveInstance()?.getShortcut(bean.alias)?.icon
                DebugLog.d(TAG, "${bean.label} getShortCutIcon $icon")
                if (icon != null) {
                    drawable = BitmapFactory.decodeByteArray(icon, 0, icon.size)
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "${bean.label} getShortCutIcon", e)
            }

            if (drawable == null) {
                // try get from pm
                DebugLog.d(TAG, "getShortCutIcon from launcher failed and try to get from pm")
                val iconDrawable = CalvoVoUtils.getThemedAppIcon(bean)
                    ?: App.sContext.resources.getDrawable(android.R.drawable.sym_def_app_icon)
                // createBitmap is told not to cache, so this bitmap ends up only in the shortcut
                // cache through the put below.
                bitmap = createBitmap(cacheKey, iconDrawable, imageWidth, imageHeight, false)
                if (bitmap != null) {
                    mShoutCutCache.put(cacheKey, bitmap)
                }
            } else {
                // Repeats updateRes's pause and lottie rules for the decoded bitmap, then returns
                // early, because the shared call at the end would hand out a stale bitmap
                // variable.
                if (mPause) {
                    if (mPauseTag == bean.alias) {
                        return
                    }
                }
                //快捷方式不加主题背景
                if (bean.lottieAsset != null) {
                    callback(bean.lottieAsset!!, bean.lottieScale, null)
                } else {
                    val iconBitmap = createShortCutBitmap(cacheKey, drawable, imageWidth, imageHeight)
                    callback(null, null, iconBitmap!!)
                }
                return
            }
        }
        // Reached on a cache hit or after the app-icon fallback.
        updateRes(bean, callback, bitmap)
    }

    /**
     * Tools without an iconLink are drawn from their resource id and cached. Tools with an
     * iconLink are loaded through Glide as a circle crop and not cached. The two branches exclude
     * each other.
     */
    private fun getToolAppIcon(bean: EntryBean, imageWidth: Int, imageHeight: Int, callback: (assetName: String?, lottieScale: Float?, bitmap: Bitmap?) -> Unit, isAppFolderCreate: Boolean) {
        if (bean.iconLink.isNullOrBlank()) {
            val cacheKey = if (isAppFolderCreate) SUB_ICON_PREFIX + bean.alias else bean.alias
            var bitmap = getCacheBitmap(cacheKey)
            if (bitmap == null) {
                //转换主题图标
                if (bean.iconRes != 0) {
                    val toolDrawable = ContextCompat.getDrawable(App.sContext, bean.iconRes)
                    if (toolDrawable != null) {
                        val drawable = CalvoVoUtils.getToolIcon(toolDrawable)
                        if (drawable != null) {
                            // Uses the default useCache value of true, so themed tool icons are
                            // stored in mImageCache.
                            bitmap = createBitmap(cacheKey, drawable, imageWidth, imageHeight);
                        }
                        if (drawable == null || bitmap == null) {
                            DebugLog.d(TAG, "tool getThemedAppIcon is null! $drawable")
                        }
                    } else {
                        DebugLog.d(TAG, "tool getDrawable is null")
                    }
                } else {
                    //出现了为null的tools
                    DebugLog.d(TAG, "tool iconRes is null")
                }
            }
            updateRes(bean, callback, bitmap)
        }
        if (!bean.iconLink.isNullOrBlank()) {
            val option = RequestOptions.bitmapTransform(CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
            GlideApp.with(App.sContext)
                .load(bean.iconLink)
                .transition(DrawableTransitionOptions.withCrossFade())
                .override(imageWidth, imageHeight)
                .placeholder(ResourceUtil.getPlaceholderIconResId())
                .apply(option)
                .into(object : SimpleTarget<Drawable?>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        if (DebugLog.isDebuggable()) {
                            DebugLog.d(TAG, "SimpleTarget onLoadFailed url=${bean.iconLink}")
                        }
                        // On failure the placeholder icon is rasterized at the requested size and
                        // delivered directly. This path skips updateRes, so the pause and lottie
                        // rules do not apply here.
                        val drawable = ResourceUtil.getDrawableRes(
                            ResourceUtil.getPlaceholderIconResId()
                        )
                        val bitmap= createBitmap(bean.alias, drawable, imageWidth, imageHeight, false)
                        callback(null, null, bitmap)
                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                        // The loaded drawable is themed through getToolIcon, then rasterized under
                        // the plain alias without caching.
                        val drawable = CalvoVoUtils.getToolIcon(resource)
                        val bitmap= createBitmap(bean.alias, drawable, imageWidth, imageHeight, false)
                        callback(null, null, bitmap)
                    }
                })
        }
    }

    /**
     * Reads the direction from the default locale, not from any view, so it follows the system
     * language.
     */
    private fun isRtl(): Boolean {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * 快速从缓存创建文件夹的方法
     */
    fun quickBackAppFolderBitmap(callBack: (bitmap: Bitmap?) -> Unit) {
        // Runs on the IO handler. A cached composite is posted back as it is. Otherwise the first
        // four entries of the local app list are drawn into a fresh square bitmap whose size comes
        // from the entry icon width.
        ThreadUtil.instance.ioHandler.post {
            if (allAppIconCache == null) {
                val editData = EntryBeanHelper.getActiveInstance()?.preAppListLocal ?: listOf()
                // Copying into a CopyOnWriteArrayList streams over a snapshot, so later changes to
                // the list do not affect this pass.
                val toolFolderList = CopyOnWriteArrayList(editData).stream()
                    .map { entryBean ->
                        AppLabelData(
                            entryBean.alias, entryBean.alias, entryBean
                        )
                    }.limit(4).collect(Collectors.toList())
                toolFolderList?.let {
                    val iconSize =
                        ResourceUtil.getDimensionInt(R.dimen.coloros_ep_entry_icon_width)
                    val allAppIconCache = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(allAppIconCache)
                    paint.isAntiAlias = true
                    drawAppFolderSubIcon(canvas, allAppIconCache, toolFolderList, 0, callBack)
                }
            } else {
                runDelayed {
                    callBack(allAppIconCache)
                }
            }
        }
    }

    private fun requestOptions(): RequestOptions {
        // 加了占位图
        return RequestOptions().placeholder(ResourceUtil.getPlaceholderResId())
    }

    /**
     * Composes the tool-folder icon from the tool list entries at positions 7 to 10. A composite
     * is reused only while the cached key snapshot still matches those entries.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun setToolFolderBitmap(isAllAppPanel: Boolean, callBack: (bitmap: Bitmap?) -> Unit) {
        ThreadUtil.instance.ioHandler.post {
            DebugLog.d(TAG, "ImageDataHandleImpl setToolFolderBitmap...")
            val newtoolList = EntryBeanHelper.getActiveInstance()?.allAppListForTool?.map {
                AppLabelData(it)
            }?: listOf()

            // With eight or fewer tools the method returns without ever calling callBack.
            if(newtoolList.size <= 8) {
               return@post
            }
            // Example: 10 tools give subList(7, 10), which has 3 entries. Fifteen tools give
            // subList(7, 11), which has 4 entries.
            val toolFolderList = if (newtoolList.size >= 11) {
                newtoolList.subList(7, 11)
            } else {
                newtoolList.subList(7, newtoolList.size)
            }
            DebugLog.d(TAG, "toolFolderList  ${toolFolderList.map { it.key }}")
            val keyListData = ArrayList(toolFolderList.map { it.key })
            var limit = 4
            // On first use, both composites are reset and the keys are snapshotted.
            if (toolFolderDataCache == null) { //第一次读取toolFolderList，添加缓存
                editPanelToolFolderIconCache = null
                allAppPanelToolFolderIconCache = null
                toolFolderDataCache = ArrayList(keyListData)
            } else {//更改了Tools内的app，更新缓存中图标
                val keyListSize = keyListData.size
                val keyListCacheSize =  toolFolderDataCache?.size ?: -1
                // A change in count, or an empty snapshot, counts as a change of tools and resets
                // both composites.
                if (keyListSize != keyListCacheSize || keyListCacheSize <= 0) {
                    editPanelToolFolderIconCache = null
                    allAppPanelToolFolderIconCache = null
                    toolFolderDataCache?.clear()
                    toolFolderDataCache?.addAll(keyListData)
                } else {//相同数量的列表
                    toolFolderDataCache?.let {
                        // At most four keys are compared in order. The first mismatch resets both
                        // composites and replaces the snapshot.
                        limit = if (keyListCacheSize < 4) keyListCacheSize else 4
                        for (i in 0 until limit) {
                            if (it[i] != keyListData[i]) {//不同的app,删除掉缓存重新需要重新创建icon
                                editPanelToolFolderIconCache = null
                                allAppPanelToolFolderIconCache = null
                                it.clear()
                                it.addAll(keyListData)
                                break
                            }
                        }
                    }
                }
            }
            // Used only in the log below.
            var limitList = toolFolderDataCache?.subList(0, toolFolderDataCache?.size?.coerceAtMost(limit) ?: 0)
            DebugLog.d(TAG, "editPanelToolFolderIconCache $editPanelToolFolderIconCache" +
                    " allAppPanelToolFolderIconCache $allAppPanelToolFolderIconCache $limitList")
            // Each panel reuses only its own composite. Otherwise a new bitmap is drawn, with
            // padding chosen by isAllAppPanel.
            if (isAllAppPanel && allAppPanelToolFolderIconCache != null) {
                runDelayed {
                    callBack(allAppPanelToolFolderIconCache)
                }
            } else if (!isAllAppPanel && editPanelToolFolderIconCache != null) {
                runDelayed {
                    callBack(editPanelToolFolderIconCache)
                }
            } else {
                val iconSize =
                    ResourceUtil.getDimensionInt(R.dimen.coloros_ep_entry_icon_width)
                val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                paint.isAntiAlias = true
                drawAppFolderSubIcon(isAllAppPanel, canvas, bitmap, toolFolderList, 0, callBack)
            }
        }
    }

    /**
     * Shared delivery step. While paused, a result for the paused alias is dropped. An entry with
     * a lottie asset reports the asset and scale with a null bitmap. Otherwise the bitmap is
     * passed through, even when it is null.
     */
    private fun updateRes(bean: EntryBean, callback: (assetName: String?, lottieScale: Float?, bitmap: Bitmap?) -> Unit, bitmap: Bitmap?) {
        if (mPause) {
            if (mPauseTag == bean.alias) {
                return
            }
        }
        if (bean.lottieAsset != null) {
            callback(bean.lottieAsset!!, bean.lottieScale, null)
        } else {
            callback(null, null, bitmap)
        }
    }

    /**
     * Set only by pauseLoadBitmap and read by updateRes and getShortCutIcon.
     */
    private var mPause = false
    private var mPauseTag: String? = null

    /**
     * Moves the whole lookup off the calling thread. The callback then runs wherever the chosen
     * loader delivers it.
     */
    override fun getImageBitmap(
        data: TitleLabelData,
        imageWidth: Int,
        imageHeight: Int,
        callback: (assetName: String?, lottieScale: Float?, bitmap: Bitmap?) -> Unit
    ) {
        runInBackground {
            getBitmap(data, callback, imageWidth, imageHeight, false)
        }
    }

    /**
     * Posted to the dedicated recent-data handler, because getRecentAppBitmaps can block on
     * synchronous network loads.
     */
    override fun getRecentAppIcons(
        data: List<AppLabelData>,
        width: Int,
        height: Int,
        callback: (iconList: List<RecentAppIcon>) -> Unit
    ) {
        ThreadUtil.instance.recentDataIOHandler.post {
            getRecentAppBitmaps(data, callback, width, height)
        }
    }

    /**
     * Synchronous. It returns a freshly drawn bitmap, or null on failure. The key only shows up in
     * the log, because caching is off. A width and height of 0 select the default size.
     */
    fun getRecommendIcon(
        drawable: Drawable?,
        width: Int,
        height: Int,
        pkg: String?
    ): Bitmap? {
        val key = pkg ?: "recommend_icon"
        val themedDrawable = CalvoVoUtils.getRecommendIcon(pkg, drawable)
        return createBitmap(key, themedDrawable, width, height, false)

    }

    /**
     * Turning pause off disables the gate whatever the tag is. Non-app data changes the flag but
     * keeps the previous tag.
     */
    override fun pauseLoadBitmap(data: TitleLabelData, isPause: Boolean) {
        mPause = isPause
        if (data is AppLabelData) {
            mPauseTag = data.entryBean?.alias
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "$mPauseTag will paused")
            }
        }
    }

    /**
     * Tool-folder version of the slot chain. isAllPanel chooses the padding and decides which
     * panel field receives the finished composite.
     */
    private fun drawAppFolderSubIcon(isAllPanel: Boolean, canvas: Canvas, allAppPanelToolFolderIconCache: Bitmap, toolFolderList: List<AppLabelData>, index: Int, callBack: (bitmap: Bitmap?) -> Unit) {
        if (index <= toolFolderList.size - 1 && index <= 3) {
            val iconSize = ResourceUtil.getDimensionInt(R.dimen.user_panel_folder_sub_image_size)
            val (left, top) = calculateSubIconPosition(isAllPanel, index, iconSize)
            if (toolFolderList[index].entryBean != null) {
                getBitmap(toolFolderList[index], { _, _, bitmap ->
                    if (bitmap != null) {
                        DebugLog.d(TAG, "left $left top $top iconSize $iconSize index $index")
                        bitmap.density = canvas.density
                        canvas.drawBitmap(bitmap, left, top, paint)
                    }
                    drawAppFolderSubIcon(isAllPanel, canvas, allAppPanelToolFolderIconCache,
                        toolFolderList, index + 1, callBack
                    )
                }, iconSize, iconSize, true)
            } else {
                //注意，这里是处理entryBean为null的情况
                drawAppFolderSubIcon(isAllPanel, canvas, allAppPanelToolFolderIconCache,  toolFolderList, toolFolderList.size, callBack)
            }
        }else{
            if (isAllPanel) {
                this.allAppPanelToolFolderIconCache = allAppPanelToolFolderIconCache
            } else {
                this.editPanelToolFolderIconCache = allAppPanelToolFolderIconCache
            }
            runDelayed {
                callBack(allAppPanelToolFolderIconCache)
            }
        }
    }

    /**
     * Loads a scene function's picture (round, cached on disk). The callback gets the drawable and
     * true when loaded, or null and false on failure; a failed key's callback is kept and also
     * gets a later successful load of the same picture.
     */
    fun getImageFromNetForScene(
        data: SceneLabelData,
        tagImageWidth: Int,
        tagImageHeight: Int,
        callback: (Drawable?, Boolean) -> Unit
    ) {
        // Without an online entry bean the method returns and the callback is never called.
        val onlineEntryBean = data.onlineEntryBean ?: return
        // Falls back to the scene key when there is no picture link, so such scenes still get a
        // callback slot.
        val key = onlineEntryBean.pictureLink ?: data.key
        val options = RequestOptions.bitmapTransform(CircleCrop())
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .skipMemoryCache(false)
        GlideApp.with(App.sContext)
            .load(onlineEntryBean.pictureLink)
            .transition(DrawableTransitionOptions.withCrossFade())
            .override(tagImageWidth, tagImageHeight)
            .placeholder(DisplayUtil.placeholderDrawable())
            .apply(options)
            .into(object : SimpleTarget<Drawable?>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    DebugLog.d(TAG, "scene picture load failed ${DebugLog.encode(onlineEntryBean.pictureLink)}")
                    callback(null, false)
                    // Only one failed callback is kept for each key, so a later failure with
                    // another callback replaces it.
                    mSceneCallbacks[key] = callback
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                    callback(resource, true)
                    // The direct callback runs first. Then any callback kept from an earlier
                    // failure of the same key runs once and is removed.
                    mSceneCallbacks.remove(key)?.invoke(resource, true)
                }
            })
    }
}
