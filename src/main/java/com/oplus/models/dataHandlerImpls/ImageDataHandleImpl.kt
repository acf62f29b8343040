/*
 * Turns sidebar entries into icon bitmaps and hands them to callbacks, builds a combined folder
 * icon, and loads network images for scenes. Public entry points post their work to a handler.
 * getBitmap then dispatches on the entry bean's type to the shortcut, app or tool loader. Each
 * loader checks an LruCache, renders a Drawable into a bitmap through createBitmap on a miss, and
 * finishes through updateRes, which can hold back the bitmap or replace it. The singleton shares
 * two LruCaches, the pause flag and tag, the folder composite with its alias list, and a map of
 * scene callbacks waiting on a later network load.
 */
package com.oplus.models.dataHandlerImpls

import a3.R
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.LruCache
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
import com.oplus.smartsidebar.panelview.calvovo.custom.OplusAdaptiveIconDrawable
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.RecentAppIcon
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ShortcutEntryHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IImageDataHandler
import com.oplus.smartsidebar.utils.ResourceHelper
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.postDelayedTask
import com.oplus.smartsidebar.utils.postTask
import eb.NetDrawableUtils
import f8.DynamicIconProvider
import n7.ConfigUtils
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.stream.Collectors

/**
 * A single shared instance, so both caches and the pause state are global to every caller.
 */
object ImageDataHandleImpl : IImageDataHandler {

    private const val TAG = "ImageDataHandleImpl"

    /**
     * Fallback height in pixels, used by createBitmap when a caller passes zero for both width and
     * height; read once from resources when the object is first used.
     */
    var mHeight = App.sContext.resources.getDimension(R.dimen.coloros_ep_entry_icon_height)

    /**
     * Fallback width, paired with mHeight in createBitmap.
     */
    var mWidth = App.sContext.resources.getDimension(R.dimen.coloros_ep_entry_icon_width)

    /**
     * Holds app icons and local tool icons keyed by alias, with the sub_icon_ prefix for
     * folder-sized copies; its limit comes from cacheSize().
     */
    private val mImageCache = LruCache<String, Bitmap>(cacheSize().toInt())

    /**
     * Holds shortcut icons under the same key scheme, capped at a third of the main limit, e.g.
     * 65536 / 3 = 21845 after integer division.
     */
    private val mShoutCutCache = LruCache<String, Bitmap>((cacheSize() / 3).toInt())

    private val mPoint = Point()

    /**
     * Scene callbacks whose network load failed, keyed by picture link or scene key; each is
     * invoked once when a later load of the same key succeeds.
     */
    private val mSceneCallbacks = HashMap<String, ((Drawable?, Boolean) -> Unit)>()

    /**
     * Alias of the entry whose results updateRes and getShortCutIcon withhold while mPause is
     * true.
     */
    private var mPauseTag: String? = null

    /**
     * Global pause flag; it only suppresses callbacks whose entry alias equals mPauseTag.
     */
    private var mPause: Boolean = false

    /**
     * Last composed folder icon; null means the next setAppFolderBitmap call redraws it.
     */
    var allAppIconCache: Bitmap? = null
    /**
     * Aliases the composite was drawn from, compared against new data to decide whether to redraw.
     */
    private var allAppDataCache: ArrayList<String?>? = null

    /**
     * Shared paint for drawing sub icons onto the folder canvas; anti-aliasing is switched on
     * before each redraw.
     */
    private val paint = Paint()

    /**
     * Prefix that keeps folder-sized sub icons apart from full-size icons in both caches.
     */
    private const val SUB_ICON_PREFIX = "sub_icon_"

    /**
     * The folder composite shows at most this many sub icons, in a 2 by 2 grid.
     */
    private const val ICON_NUM = 4

    /**
     * Packages whose app icon is first tried through DynamicIconProvider before the normal cached
     * path.
     */
    val dynamicIconPkgs = arrayOf("com.coloros.calendar")

    override fun pauseLoadBitmap(data: TitleLabelData<*>, mPause: Boolean) {
        // The flag is stored for any data, but the tag changes only for AppLabelData, so other
        // data types keep the previous tag.
        this.mPause = mPause
        if (data is AppLabelData) {
            mPauseTag = data.entryBean?.alias
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "$mPauseTag will paused")
            }
        }
    }

    override fun getImageBitmap(
        data: TitleLabelData<*>,
        width: Int,
        height: Int,
        callback: ((String?, Float?, Bitmap?) -> Unit)
    ) {
        // Loading runs off the caller through postTask. The callback receives either a lottie
        // asset name and scale, or a bitmap.
        postTask {
            getBitmap(data, callback, width, height)
        }
    }

    override fun getRecentAppIcons(
        data: List<AppLabelData>,
        width: Int,
        height: Int,
        callback: ((List<RecentAppIcon>) -> Unit)
    ) {
        // Runs on ThreadUtil's handler, and the whole list is delivered in one callback.
        ThreadUtil.getHandler().post {
            getRecentAppBitmaps(data, callback, width, height)
        }
    }

    fun getRecommendIcon(
        recommendIcon: Drawable?,
        width: Int,
        height: Int,
        cacheRecommendIcon: String?
    ): Bitmap {
        // The key only labels the bitmap in logs, because needPut is false and recommend icons
        // never enter mImageCache.
        val key = cacheRecommendIcon ?: "recommend_icon"
        return createBitmap(
            key,
            drawable = CalvoVoUtils.getRecommendIcon(cacheRecommendIcon, recommendIcon),
            width = width,
            height = height,
            needPut = false
        )
    }

    fun clearIconCache(markType: Int = 0, cacheKey: String? = null) {
        // markType 1 clears only shortcut icons; any other value clears both caches. A null or
        // blank key empties the whole cache.
        if (markType == 1) {
            clearShortCutCache(cacheKey)
        } else {
            clearImageCache(cacheKey)
            clearShortCutCache(cacheKey)
        }
        // The folder composite is always dropped, so the next setAppFolderBitmap call redraws it
        // even if its aliases are unchanged.
        allAppIconCache = null
        allAppDataCache = null
    }

    /**
     * Drops only the folder composite and its alias list; the per-icon caches stay.
     */
    fun clearAllIconCache() {
        allAppIconCache = null
        allAppDataCache = null
    }

    fun clearImageCache(cacheKey: String? = null) {
        // A blank key counts as no key, so it evicts everything rather than removing one entry.
        if (cacheKey.isNullOrBlank()) {
            mImageCache.evictAll()
        } else {
            mImageCache.remove(cacheKey)
        }
    }

    fun clearShortCutCache(cacheKey: String? = null) {
        if (cacheKey.isNullOrBlank()) {
            mShoutCutCache.evictAll()
        } else {
            mShoutCutCache.remove(cacheKey)
        }
    }

    /**
     * Max heap in KiB divided by 8; for a 512 MiB heap, 536870912 / 1024 / 8 = 65536.
     */
    private fun cacheSize(): Long {
        val maxMemory = Runtime.getRuntime().maxMemory()
        val cacheSize = maxMemory / 1024 / 8
        DebugLog.e(TAG, "$maxMemory --- ${maxMemory / 1024}   $cacheSize")
        // 使用最大可用内存值的1/8作为缓存的大小。
        return cacheSize
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun setAppFolderBitmap(userData: MutableList<AppLabelData>, callBack: (Bitmap?) -> Unit) {
        // All filtering and drawing start on the background handler; the result is posted back
        // through postDelayedTask.
        val handler = ThreadUtil.getBackgroundHandler()
        handler.post {
            DebugLog.d(TAG, "ImageDataHandleImpl setAppFolderBitmap...")
            // Aliases already present in userData, used below to exclude those apps from the
            // folder.
            val list = CopyOnWriteArrayList(userData).stream()
                .filter { it != null && !it.entryBean?.alias.equals("") }
                .map { it.entryBean?.alias }.collect(Collectors.toList())
            // A null active helper gives an empty candidate list, which leaves the folder
            // composite blank.
            val allAppList = EntryBeanHelper.getActiveInstance()?.allAppListLocal ?: emptyList()
            DebugLog.d(TAG, "list ${allAppList.map { it.alias }}")
            // Keeps apps that are not in userData and not of type 6, wrapping each bean in an
            // AppLabelData built from its alias twice and the bean.
            val appList = CopyOnWriteArrayList(allAppList).stream()
                .filter { bean -> bean.type != 6 && !list.contains(bean.alias) }
                .map { bean -> AppLabelData(bean.alias, bean.alias, bean) }
                .collect(Collectors.toList())
            DebugLog.d(TAG, "appList filter ${appList.map { it.entryBean?.alias }}")

            //过滤后前4个icon未变化,不重绘
            val allData: List<String?> = appList.map { it.entryBean?.alias }
            // First run: no composite exists yet, so the aliases are recorded and a draw is
            // forced.
            if (allAppDataCache == null) {
                allAppIconCache = null
                this.allAppDataCache = ArrayList(allData)
            } else {
                // Elvis binds tighter than the comparisons, so this redraws when the sizes differ
                // or the stored list is empty. Example: stored [a,b,c] and new [a,b,c,d] give 4 !=
                // 3, so the composite is redrawn.
                if (allData.size != allAppDataCache?.size ?: -1 || allAppDataCache?.size ?: -1 <= 0) {
                    allAppIconCache = null
                    allAppDataCache?.clear()
                    allAppDataCache?.addAll(allData)
                } else {
                    allAppDataCache?.let {
                        // With equal sizes only the first four positions matter: stored
                        // [a,b,c,d,e] against new [a,b,c,d,f] keeps the composite, while
                        // [b,a,c,d,e] redraws it.
                        for (i in 0 until Math.min(it.size, ICON_NUM)) {
                            if (it[i] != allData[i]) {
                                allAppIconCache = null
                                it.clear()
                                it.addAll(allData)
                                break
                            }
                        }
                    }
                }
            }
            DebugLog.d(
                TAG,
                "allAppIconCache $allAppIconCache ${allAppDataCache?.subList(0, Math.min(allAppDataCache?.size ?: 0, ICON_NUM))}"
            )
            // The composite is square, using the entry icon width for both sides.
            if (allAppIconCache == null) {
                val bitmapWidth = ResourceHelper.getDimenPixelSize(R.dimen.coloros_ep_entry_icon_width)
                val cache = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(cache)
                this.paint.isAntiAlias = true
                // Drawing starts at index 0, and drawAppFolderSubIcon delivers the finished bitmap
                // itself.
                drawAppFolderSubIcon(canvas, cache, appList, 0, callBack)
            } else {
                // Cache hit: the stored composite is reused without calling any loader.
                postDelayedTask {
                    callBack(allAppIconCache)
                }
            }
        }
    }

    /**
     * Draws the sub icon at index into the folder canvas, then recurses from inside the loader
     * callback. Each icon is therefore drawn only after the previous one was delivered, even when
     * it arrives later from Glide. The recursion ends at the list end or after ICON_NUM icons.
     * There the bitmap is stored as allAppIconCache and posted to callBack.
     */
    private fun drawAppFolderSubIcon(
        canvas: Canvas,
        allAppIconCache: Bitmap,
        appList: List<AppLabelData>,
        index: Int,
        callBack: (Bitmap?) -> Unit
    ) {
        //限制最多支持4个包名
        if (index > appList.size -1 || index > ICON_NUM -1) {
            // Storing the finished bitmap lets later calls with unchanged aliases reuse it.
            this.allAppIconCache = allAppIconCache
            postDelayedTask {
                callBack(allAppIconCache)
            }
            return
        }
        // Sub icons are requested square at the folder sub image size with isSubIcon true, so they
        // are cached under prefixed keys.
        val iconSize = ResourceHelper.getDimenPixelSize(R.dimen.user_panel_folder_sub_image_size)
        val (left, top) = calculateSubIconPosition(index, iconSize)
        if (appList[index].entryBean != null) {
            getBitmap(appList[index], { assetName, scale, b ->
                b?.let {
                    DebugLog.d(TAG, "left $left top $top iconSize $iconSize index $index")
                    // Matching the canvas density keeps drawBitmap from rescaling the icon by a
                    // density ratio.
                    b.density = canvas.density
                    canvas.drawBitmap(b, left, top, paint)
                }
                // Called even when no bitmap came back, so a missing icon leaves its cell empty
                // while drawing continues.
                drawAppFolderSubIcon(canvas, allAppIconCache, appList, index + 1, callBack)
            }, iconSize, iconSize, true)
        } else {
            // An entry without a bean finishes the drawing
            drawAppFolderSubIcon(canvas, allAppIconCache, appList, appList.size, callBack)
        }
    }

    /**
     * Places the four icons in a 2 by 2 grid: indexes 0 and 1 on the top row, 2 and 3 below, with
     * the columns swapped under RTL. With padding 4, iconSize 20 and paddingSelf 2, index 1 in LTR
     * gives (26, 4) and index 2 gives (4, 26). Any other index returns (0, 0).
     */
    private fun calculateSubIconPosition(index: Int, iconSize: Int): Pair<Float, Float> {
        val padding = App.sContext.resources.getDimension(R.dimen.user_panel_folder_sub_image_padding_parent)
        val paddingSelf = App.sContext.resources.getDimension(R.dimen.user_panel_folder_sub_image_padding_self)
        var left = 0F
        var top = 0F
        if (index == 0) {
            left = if (isRtl()) {
                padding + iconSize + paddingSelf
            } else {
                padding
            }
            top = padding
        }
        if (index == 1) {
            left = if (isRtl()) {
                padding
            } else {
                padding + iconSize + paddingSelf
            }
            top = padding
        }
        if (index == 2) {
            left = if (isRtl()) {
                padding + iconSize + paddingSelf
            } else {
                padding
            }
            top = padding + iconSize + paddingSelf
        }
        if (index == 3) {
            left = if (isRtl()) {
                padding
            } else {
                padding + iconSize + paddingSelf
            }
            top = padding + iconSize + paddingSelf
        }
        return Pair<Float, Float>(left, top)
    }

    private fun isRtl(): Boolean {
        // The direction comes from the default locale, not from a view's configuration.
        val directionality = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        return directionality == View.LAYOUT_DIRECTION_RTL
    }

    private fun getBitmap(
        data: TitleLabelData<*>,
        callBack: (String?, Float?, Bitmap?) -> Unit,
        width: Int,
        height: Int,
        isSubIcon: Boolean = false
    ) {
        // Non-app data and entries without a bean produce no callback.
        if (data is AppLabelData) {
            DebugLog.d(TAG, "imageWidth $width imageHeight $height isSubIcon $isSubIcon")
            data.entryBean?.apply {
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG, "getBitmap --$this")
                }
                // Type 1 takes the shortcut path, types 2, 4 and 7 the app icon path and type 0
                // the tool path; any other type produces no callback.
                when (type) {
                    1 -> {
                        getShortCutIcon(this, callBack, width, height, isSubIcon)
                    }
                    2, 4, 7 -> {
                        getAppIcon(this, callBack, width, height, isSubIcon)
                    }
                    0 -> getToolAppIcon(this, callBack, width, height, isSubIcon)
                }
            }
        }
    }

    /**
     * Renders a dynamic icon, reports it through updateRes and returns true. It returns false when
     * no drawable comes back or the config code is 0, so the caller falls back to the static icon.
     * The rendered bitmap is never cached.
     */
    private fun getDynamicAppIcon(
        item: EntryBean,
        callBack: (String?, Float?, Bitmap?) -> Unit,
        width: Int,
        height: Int
    ): Boolean {
        DebugLog.d(TAG, "getDynamicAppIcon ${item.label}")
        val dynamicIconProvider = DynamicIconProvider(App.sContext)
        val drawable: Drawable? = dynamicIconProvider.getIcon(item.pkg, width, height)
        if (drawable != null) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Stays 0 when the theme check fails or throws, which leads to the false return.
            var configCode: Long = 0
            try {
                configCode = if (DataCache.isColorOSTheme()) {
                    val configuration: Configuration? = App.sContext.resources.configuration
                    DebugLog.d(TAG, "getDynamicAppIcon configuration = $configuration")
                    if (configuration != null) {
                        ConfigUtils.getConfigCode(configuration)
                    } else {
                        0L
                    }
                } else {
                    0L
                }
            } catch (e: java.lang.Exception) {
                DebugLog.e(TAG, "e ${e.message}")
            }
            val backgroundScale: Float = if (configCode != 0L) {
                // The divisor is bits 16 to 31 of the config code, because shr and and are applied
                // left to right; the screen config is divided by it to get the scale.
                OplusAdaptiveIconDrawable.getScreenConfig() / (configCode shr 16 and 65535)
            } else {
                -1F
            }
            DebugLog.d(TAG, "backgroundScale $backgroundScale")
            if (backgroundScale != -1F) {
                canvas.save()
                // The save and restore pair limits the scale to this one draw.
                canvas.scale(backgroundScale, backgroundScale, width / 2F, width / 2F)
                drawable.draw(canvas)
                canvas.restore()
                updateRes(item, callBack, bitmap)
                return true
            }
        }
        return false
    }

    private fun getAppIcon(
        item: EntryBean,
        callBack: (String?, Float?, Bitmap?) -> Unit,
        width: Int,
        height: Int,
        isSubIcon: Boolean = false
    ) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "${item.label} is found $item")
        }
        // Dynamic packages skip the cache when they succeed and fall through to the cached path
        // otherwise.
        if (dynamicIconPkgs.contains(item.pkg)) {
            if (getDynamicAppIcon(item, callBack, width, height)) {
                return
            }
        }
        var tag = item.alias
        if (isSubIcon) {
            tag = "${SUB_ICON_PREFIX}${item.alias}"
        }
        // A cache hit returns the stored bitmap as is, even if width or height differ from when it
        // was created.
        var cache = getCacheBitmap(tag)
        var needPut = true
        if (cache == null) {
            var drawable = CalvoVoUtils.getAppIcon(item.pkg)
            // Without the app's icon, the system default is drawn but not cached, so the next call
            // tries the real icon again.
            if (drawable == null) {
                drawable = App.sContext.resources.getDrawable(android.R.drawable.sym_def_app_icon)
                needPut = false
            }
            cache = createBitmap(tag, drawable, width, height, needPut)
        }
        updateRes(item, callBack, cache)
    }

    private fun getRecentAppBitmaps(
        data: List<AppLabelData>,
        callBack: (List<RecentAppIcon>) -> Unit,
        width: Int,
        height: Int
    ) {
        // Each RecentAppIcon is added right after getBitmap returns. An icon whose callback
        // arrives later, such as a Glide tool icon, is written into that object after the list has
        // been handed over.
        val recentAppIcons = mutableListOf<RecentAppIcon>()
        data.forEach { item ->
            val recentAppIcon = RecentAppIcon()
            getBitmap(
                item,
                { assetName: String?, scale: Float?, bitmap: Bitmap? ->
                    recentAppIcon.assetName = assetName
                    recentAppIcon.scale = scale
                    recentAppIcon.iconBitmap = bitmap
                    DebugLog.d(TAG, "assetName = $assetName, scale = $scale, bitmap = $bitmap")
                }, width, height
            )
            item.ruleInfo?.appIcon?.let {
                recentAppIcon.appIconUrl = it
                // The URL and the loaded drawable are stored alongside the local bitmap or lottie
                // data.
                recentAppIcon.netDrawable = NetDrawableUtils.loadNetDrawable(width, height, it)
                DebugLog.d(TAG, "appIconUrl = $it, drawable = ${recentAppIcon.netDrawable}")
            }
            recentAppIcons.add(recentAppIcon)
        }
        DebugLog.d(TAG, "getRecentAppBitmaps ${recentAppIcons.map { it.toString() }}")
        callBack(recentAppIcons)
    }

    /**
     * 返回指定key在缓存中的位图。
     * 如果不存在，返回null。
     *
     * @return the bitmap associated to the key, or null when absent
     */
    private fun getCacheBitmap(key: String): Bitmap? {
        // The lookup also moves the entry to the most recently used position in the LRU order.
        val result = mImageCache.get(key)
        if (result == null) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "$key is not have cache bitmap ,need create and put")
            }
        }
        return result
    }

    private fun getShortCutIcon(
        item: EntryBean,
        callBack: (String?, Float?, Bitmap?) -> Unit,
        width: Int,
        height: Int,
        isSubIcon: Boolean = false
    ) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "shortcut is found $item")
        }
        // Sub icons use the prefixed key, so folder-sized copies don't replace full-size shortcut
        // icons.
        var cache = getShortCutCacheBitmap(if (isSubIcon) {
            "${SUB_ICON_PREFIX}${item.alias}"
        } else {
            item.alias
        })
        if (cache == null) {
            var content: ByteArray? = null
            var iconBitmap: Bitmap? = null
            try {
                // Icon bytes come from the stored shortcut; any exception while fetching or
                // decoding is logged and treated as no icon.
                content = ShortcutEntryHelper.getActiveInstance()?.getShortcut(item.alias)?.icon
                DebugLog.d(TAG, "${item.label} getShortCutIcon $content")
                content?.let {
                    // decodeByteArray returns null for bytes it cannot decode, which also leads to
                    // the app icon fallback.
                    iconBitmap = BitmapFactory.decodeByteArray(it, 0, it.size)
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "${item.label} getShortCutIcon", e)
            }
            if (iconBitmap == null) {
                var drawable = CalvoVoUtils.getAppIcon(item.pkg)
                if (drawable == null) {
                    drawable = App.sContext.resources.getDrawable(android.R.drawable.sym_def_app_icon)
                }
                // This fallback is put only in the shortcut cache, under the key it is looked up
                // by. needPut false keeps it out of mImageCache.
                val key = if (isSubIcon) "${SUB_ICON_PREFIX}${item.alias}" else item.alias
                cache = createBitmap(key, drawable, width, height, false)
                mShoutCutCache.put(key, cache)
                updateRes(item, callBack, cache)
            } else {
                // Applies the same pause and lottie rules as updateRes, repeated here because the
                // bitmap is built by createShortCutBitmap.
                if (mPause && mPauseTag == item.alias) {
                    return
                }
                if (item.lottieAsset != null) {
                    callBack(item.lottieAsset, item.lottieScale, null)
                } else {
                    callBack(
                        null, null,
                        createShortCutBitmap(
                            if (isSubIcon) "${SUB_ICON_PREFIX}${item.alias}" else item.alias, iconBitmap!!,
                            width, height
                        )
                    )
                }
            }
            // Both branches above have already answered, so the trailing updateRes serves only
            // cache hits.
            return
        }
        updateRes(item, callBack, cache)
    }

    private fun getShortCutCacheBitmap(key: String): Bitmap? {
        val result = mShoutCutCache.get(key)
        if (result == null) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "$key is not have cache bitmap ,need create and put")
            }
        }
        return result
    }

    /**
     * @param sourceBitmap sourceBitmap
     * @param key key
     * @param dstWidth dstWidth
     * @param dstHeight dstHeight
     */
    private fun createShortCutBitmap(
        key: String,
        sourceBitmap: Bitmap,
        dstWidth: Int,
        dstHeight: Int
    ): Bitmap {
        // An existing cached bitmap for the key is returned before any scaling. Otherwise the
        // source is scaled with filtering to exactly dstWidth by dstHeight and then cached. For
        // example, a 192x144 source scaled to 96x96 uses scales 0.5 and 0.667.
        var bitmap = getShortCutCacheBitmap(key)
        if (bitmap == null) {
            val srcWidth = sourceBitmap.width
            val srcHeight = sourceBitmap.height
            val scaleWidth = dstWidth.toFloat() / srcWidth
            val scaleHeight = dstHeight.toFloat() / srcHeight
            val matrix = Matrix()
            matrix.setScale(scaleWidth, scaleHeight)
            bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, srcWidth, srcHeight, matrix, true)
            mShoutCutCache.put(key, bitmap)
        }
        return bitmap
    }

    private fun getToolAppIcon(
        item: EntryBean,
        callBack: (String?, Float?, Bitmap?) -> Unit,
        width: Int,
        height: Int,
        isSubIcon: Boolean = false
    ) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "tool is found $item")
        }
        // A blank link means a bundled resource icon; otherwise the icon is fetched with Glide.
        val link = item.iconLink
        if (link.isNullOrBlank()) {
            DebugLog.d(TAG, "get tool from local.")
            var tagId = item.alias
            if (isSubIcon) {
                tagId = "${SUB_ICON_PREFIX}${item.alias}"
            }
            var cache = getCacheBitmap(tagId)
            if (cache == null) {
                // iconRes 0 means there is no resource; cache then stays null and the callback
                // receives null.
                if (item.iconRes != 0) {
                    val drawable: Drawable? = ContextCompat.getDrawable(App.sContext, item.iconRes)
                    if (drawable != null) {
                        val iconDrawable = CalvoVoUtils.getThemedAppIcon(drawable, item.alias)
                        if (iconDrawable != null) {
                            // The themed icon is cached under tagId, because createBitmap defaults
                            // needPut to true.
                            cache = createBitmap(tagId, iconDrawable, width, height)
                        }
                        if (iconDrawable == null || cache == null) {
                            DebugLog.d(TAG, "tool getThemedAppIcon is null! $iconDrawable")
                        }
                    } else {
                        DebugLog.d(TAG, "tool getDrawable is null")
                    }
                } else {
                    DebugLog.d(TAG, "tool iconRes is null")
                }
            }
            updateRes(item, callBack, cache)
        }
        // Exactly one of the two branches runs for a given iconLink, since this one needs it to be
        // non-blank.
        if (!item.iconLink.isNullOrBlank()) {
            DebugLog.d(TAG, "get tool from online.")
            // The icon is circle-cropped, resized to width by height, kept in Glide's disk cache
            // after transformation, and allowed in Glide's memory cache.
            val options = RequestOptions.bitmapTransform(CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
            GlideApp.with(App.sContext)
                .load(item.iconLink)
                .transition(DrawableTransitionOptions.withCrossFade())
                .override(width, height)
                .placeholder(ResourceHelper.getPlaceholder())
                .apply(options)
                .into(object : SimpleTarget<Drawable?>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        if (DebugLog.isDebuggable()) {
                            DebugLog.d(TAG, "SimpleTarget onLoadFailed url=${item.iconLink}")
                        }
                        // Failure delivers the themed placeholder as a bitmap that is not cached,
                        // so the next request tries the network again.
                        val drawable = ResourceHelper.applyTheme(ResourceHelper.getPlaceholder())
                        callBack(
                            null, null, createBitmap(
                                item.alias,
                                drawable,
                                width,
                                height,
                                false
                            )
                        )
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable?>?
                    ) {
                        // The downloaded icon is themed like local tools and rendered without
                        // caching; repeat loads are served by Glide's own caches.
                        val iconDrawable = CalvoVoUtils.getThemedAppIcon(resource, item.alias)
                        callBack(
                            null, null, createBitmap(
                                item.alias,
                                iconDrawable,
                                width,
                                height,
                                false
                            )
                        )
                        // A fresh network icon may change the folder composite, so it is dropped
                        // for the next setAppFolderBitmap call.
                        clearAllIconCache()
                    }
                })
        }
    }

    private fun requestOptions(): RequestOptions {
        return RequestOptions().placeholder(ResourceHelper.getDefaultIcon())
    }

    private fun createBitmap(
        key: String,
        drawable: Drawable,
        width: Int,
        height: Int,
        needPut: Boolean = true
    ): Bitmap {
        // Draws the drawable into a new ARGB_8888 bitmap and optionally stores it in mImageCache
        // under key.
        val bitmap: Bitmap

        // The requested size is used if either side is nonzero; only 0 by 0 falls back to mWidth
        // by mHeight, truncated to Int.
        if (width != 0 || height != 0) {
            drawable.setBounds(0, 0, width, height)
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            drawable.draw(Canvas(bitmap))

        } else {
            drawable.setBounds(0, 0, mWidth.toInt(), mHeight.toInt())
            bitmap = Bitmap.createBitmap(
                mWidth.toInt(),
                mHeight.toInt(),
                Bitmap.Config.ARGB_8888
            )
            drawable.draw(Canvas(bitmap))
        }
        if (needPut) {
            // put replaces any bitmap already stored under the same key.
            mImageCache.put(key, bitmap)
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "$key size=${bitmap.byteCount} create and put")
        }
        return bitmap
    }

    private fun updateRes(item: EntryBean, callback: (String?, Float?, Bitmap?) -> Unit, cache: Bitmap?) {
        // A paused alias gets no callback at all, not even a null one.
        if (mPause && mPauseTag == item.alias) {
            return
        }
        // A lottie asset takes precedence: the callback gets its name and scale and no bitmap.
        if (item.lottieAsset != null) {
            callback(item.lottieAsset, item.lottieScale, null)
        } else {
            callback(null, null, cache)
        }
    }

    override fun getImageFromNetForScene(
        data: SceneLabelData<*>,
        width: Int,
        height: Int,
        callback: (Drawable?, Boolean) -> Unit
    ) {
        // Scenes without an online bean get no callback.
        if (data.onlineEntryBean != null) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "onlineEntryBean $data")
            }
            // Failed loads and later successful loads are matched by this key, which falls back to
            // the scene key when there is no picture link.
            val key = data.onlineEntryBean.pictureLink ?: data.key
            val options = RequestOptions.bitmapTransform(CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
            GlideApp.with(App.sContext)
                .load(data.onlineEntryBean.pictureLink)
                .transition(DrawableTransitionOptions.withCrossFade())
                .override(width, height)
                .placeholder(ResourceHelper.getPlaceholder())
                .apply(options)
                .into(object : SimpleTarget<Drawable?>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        if (DebugLog.isDebuggable()) {
                            DebugLog.d(
                                TAG,
                                "SimpleTarget onLoadFailed url=${data.onlineEntryBean.pictureLink}"
                            )
                        }
                        callback(null, false)
                        // The callback is remembered so that a later successful load for the same
                        // key also updates this caller; a second failure with the same key
                        // replaces it.
                        mSceneCallbacks[key] = callback
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable?>?
                    ) {
                        DebugLog.d(TAG, "onResourceReady...")
                        callback(resource, true)
                        // Invokes the remembered callback from an earlier failure, if any, then
                        // removes it so it fires only once.
                        mSceneCallbacks[key]?.invoke(resource, true)
                        mSceneCallbacks.remove(key)
                    }
                })
        }
    }
}
