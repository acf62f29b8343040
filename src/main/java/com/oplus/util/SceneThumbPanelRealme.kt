/*
 * Draws a horizontal row of scene thumbnails that fade in as a vertical scene list is scrolled up
 * and fade out as it is scrolled back down. Each scroll event goes through onSceneListScrolled,
 * which updates a per-scene visibility percent in mThumbDataList and starts alpha and scale
 * animations for items that cross appearThreshold. It then schedules a delayed check for items
 * whose animation stopped early and places every ImageView by hand in layoutThumbItem. Image views
 * are made once per scene key and kept across list changes, and thumb data trimmed from the tail
 * is cached for reuse. Items that should not show are moved to an off-screen rectangle rather than
 * removed.
 */
package com.oplus.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import colorutil.AttrColorUtil
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.ScrollDirection
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.ViewType
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene.SceneThumbData
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene.SceneThumbPanel
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.runOnMain
import com.oplus.view.ViewRootManager
import res.R

class SceneThumbPanelRealme(context: Context) : SceneThumbPanel(context) {

    companion object {
        private const val TAG = "SceneThumbPanelRealme"
        /**
         * Shared by every thumbnail animator; these control points give a symmetric ease-in-out
         * curve.
         */
        private val DEFAULT_INTERPOLATOR = PathInterpolator(0.33f, 0f, 0.67f, 1f)
    }

    /**
     * Stays null until the runnable posted in init runs, and is only looked up when blur is
     * supported.
     */
    private var mRootManager: ViewRootManager? = null
    override var mSceneList: ArrayList<SceneLabelData> = ArrayList()
        set(value) {
            field = value
            mThumbDataList.clear()
            DebugLog.d(TAG, "set SceneList...")
            addImageView()
        }
    /**
     * After handleThumbData, entry i belongs to scene i, every entry before the last has percent
     * 1, and the last holds the partial percent of the scene being scrolled in.
     */
    private var mThumbDataList: ArrayList<SceneThumbData> = ArrayList()
    /**
     * Holds thumb data that handleThumbData trimmed from the tail, keyed by scene key, until
     * createThumbData takes it back out.
     */
    private var mThumbDataCache: HashMap<String, SceneThumbData> = HashMap<String, SceneThumbData>()
    /**
     * One reusable animator per scene key, created lazily by animateThumbItem and never removed.
     */
    private val mItemAnimators = HashMap<String, ValueAnimator>()
    /**
     * Views outlive the scene list: addImageView detaches views for vanished keys but keeps them
     * here, so a returning key gets its old view and drawable back.
     */
    private val mThumbImageViews = HashMap<String, ImageView>()
    /**
     * Views whose network image failed to load; loadImageAgain retries each one and drops the
     * entry on success.
     */
    private val mSceneImageViews = HashMap<SceneLabelData, ImageView>()
    /**
     * Stays -1 until the first valid scroll; checkItemAnimation ignores negative indexes, so a
     * check that runs before any scroll does nothing.
     */
    private var mCurrentIndex = -1
    /**
     * Reads mCurrentIndex when it runs, not when it is posted, so the delayed check always uses
     * the latest scroll index.
     */
    private val mCheckAnimationRunnable = Runnable {
        checkItemAnimation(mCurrentIndex)
    }
    /**
     * Fraction of a list item's full height (image plus two half-margins) at or above which its
     * thumbnail counts as shown.
     */
    private var appearThreshold: Float
    /**
     * Fraction at or below which a scene adds nothing to the row's horizontal shift; remapPercent
     * ramps between this and appearThreshold.
     */
    private var translateThreshold: Float

    init {
        val thumbImageSpec = resources.getDimension(R.dimen.scene_item_height)
        // Integer division drops an odd pixel, so a 25 px margin gives 12.
        val thumbImageMargin = ResourceUtil.helper.getDimensionPixelSize(R.dimen.scene_item_margin_bottom) / 2
        // Example: an item height of 100 and a margin of 20 give a half-margin of 10 and an item
        // spec of 120, so appearThreshold is 100/120 ≈ 0.833 and translateThreshold is 10/120 ≈
        // 0.083.
        val thumbItemSpec = thumbImageSpec + thumbImageMargin * 2

        // item有少部分折进去了。
        appearThreshold = thumbImageSpec / thumbItemSpec

        // item完全折进去了。
        translateThreshold = thumbImageMargin * 1f / thumbItemSpec

        DebugLog.d(
            TAG,
            "mAppearThreshold $appearThreshold " + "mTranslateThreshold $translateThreshold"
        )
        if (BlurUtil.isBlurSupported()) {
            // The lookup is posted so it runs once this view is attached; without blur the panel
            // gets an opaque themed surface color instead.
            post { mRootManager = BlurUtil.findRootManager(this, true, true) }
        } else {
            setBackgroundColor(
                AttrColorUtil.getAttrColor(
                    App.sContext,
                    R.attr.couiColorSurfaceWithCard
                )
            )
        }
        // Opts out of forced dark so the system does not recolor the background chosen above.
        isForceDarkAllowed = false
    }

    /**
     * Blur strength follows backgroundProgress; mRootManager may still be null if the posted
     * lookup has not run yet.
     */
    override fun changeBlurBackgroundForEditMode(backgroundProgress: Float) {
        BlurUtil.applyBlur(
            this, mRootManager, backgroundProgress,
            true
        )
    }

    /**
     * Covers every known view, including views of scenes no longer in the list, and clamps alpha
     * to 0..1.
     */
    private fun setThumbImageAlpha(alpha: Float) {
        mThumbImageViews.keys.forEach {
            mThumbImageViews[it]?.alpha = (alpha).coerceIn(0f, 1f)
        }
    }

    /**
     * Clamped like alpha, so a value above 1 cannot enlarge a thumbnail.
     */
    private fun setThumbImageScale(scale: Float) {
        mThumbImageViews.keys.forEach {
            mThumbImageViews[it]?.scaleX = (scale).coerceIn(0f, 1f)
            mThumbImageViews[it]?.scaleY = (scale).coerceIn(0f, 1f)
        }
    }

    /**
     * Unlike setThumbImageAlpha, only views of tracked thumbs change, and the value is not
     * clamped.
     */
    override fun onAlphaChange(alpha: Float) {
        mThumbDataList.forEach {
            mThumbImageViews[it.key]?.alpha = alpha
        }
    }

    /**
     * Left empty: children are placed only by the explicit layout calls in layoutThumbItem and
     * onReset, so a normal layout pass does not move them.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

    }

    /**
     * Shows every scene's thumbnail at once. postHandle marks all scenes fully shown, and the
     * views snap to full alpha and scale without animating before they are laid out.
     */
    override fun collapse2Top() {
        postHandle()
        setThumbImageAlpha(1f)
        setThumbImageScale(1f)
        DebugLog.d(
            TAG,
            "layout before ${mThumbDataList.map { scene -> scene.key }}"
        )
        layoutThumbItem()
    }

    /**
     * Syncs child views with mSceneList in three passes: it creates or re-attaches a view for each
     * scene, detaches views whose key has left the list, then logs what is attached. New views
     * start at alpha 0, so they stay invisible until a fade-in or an alpha setter shows them.
     */
    fun addImageView() {
        DebugLog.d(TAG, "addImageView sceneList.size ${mSceneList.size}")
        val sceneImageSpec = ResourceUtil.helper.getDimensionPixelSize(R.dimen.scene_thumb_image_height)
        for (i in 0 until mSceneList.size) {
            val sceneData = mSceneList[i]
            val sceneKey = sceneData.key
            DebugLog.d(TAG, "addImageView sceneData viewType:${sceneData.viewType}")
            if (!mThumbImageViews.containsKey(sceneKey)) {
                val imageView = ImageView(App.sContext).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        sceneImageSpec,
                        sceneImageSpec
                    )
                    // Inside apply, this is the new ImageView while indexOfChild belongs to the
                    // panel, so a freshly made view is always added.
                    if (indexOfChild(this) == -1) {
                        addView(this)
                    }
                    alpha = 0f
                }
                mThumbImageViews[sceneKey] = imageView

                // The video assistant scene uses a bundled drawable; every other scene loads its
                // image asynchronously.
                if (sceneData.viewType == ViewType.VIDEO_ASSISTANT) {
                    imageView.setImageResource(R.drawable.realme_one_click_enjoyment)
                } else {
                    ImageDataHandleImpl.getImageFromNetForScene(
                        sceneData, sceneImageSpec,
                        sceneImageSpec
                    ) { drawable, isSuccess ->
                        if (isSuccess && drawable != null) {
                            // The drawable is set through runOnMain so the view is touched on the
                            // main thread.
                            runOnMain {
                                imageView.setImageDrawable(drawable)
                            }
                        } else {
                            // A failed load is remembered here and retried by loadImageAgain on
                            // the next scroll event.
                            mSceneImageViews[sceneData] = imageView
                        }
                    }
                }
            } else {
                val imageView = mThumbImageViews[sceneKey]!!
                // A cached view may have been detached when its key left an earlier list, so it is
                // re-added here.
                if (indexOfChild(imageView) == -1) {
                    addView(imageView)
                }
            }
        }

        DebugLog.d(TAG, "mSceneList ${mSceneList.map { scene -> scene.key }}")
        val keys = mThumbImageViews.keys
        val sceneNames = mSceneList.map { scene -> scene.key }
        for (key in keys) {
            val imageView = mThumbImageViews[key]!!
            // Only the view is detached; its map entry and drawable stay for reuse, and zeroing
            // alpha keeps a later re-add from showing at once.
            if (!sceneNames.contains(key) && indexOfChild(imageView) != -1) {
                mThumbImageViews[key]?.alpha = 0f
                removeView(imageView)
                DebugLog.d(TAG, "remove view $key")
            }
        }

        DebugLog.d(TAG, "the added view's bitmap")
        for(view in children){
            if(view is ImageView){
                DebugLog.d(TAG, "$view ${view.drawable}")
            }
        }
    }

    /**
     * Retries each failed image load at the same square size used by addImageView. It runs on
     * every accepted scroll event, and any exception is logged and swallowed so scrolling goes on.
     */
    fun loadImageAgain() {
        try {
            if (mSceneImageViews.size == 0) {
                return
            }
            val sceneImageSpec = ResourceUtil.helper.getDimensionPixelSize(R.dimen.scene_thumb_image_height)
            for (entry in mSceneImageViews.entries) {
                val sceneData = entry.key
                val imageView = entry.value
                DebugLog.d(
                    TAG,
                    "loadImageAgain sceneData:$sceneData"
                )
                ImageDataHandleImpl.getImageFromNetForScene(
                    sceneData, sceneImageSpec,
                    sceneImageSpec
                ) { drawable, isSuccess ->
                    if (isSuccess && drawable != null) {
                        runOnMain {
                            imageView.setImageDrawable(drawable)
                        }
                        // Dropping the entry on success stops later scroll events from loading the
                        // image again.
                        mSceneImageViews.remove(sceneData)
                    }
                }
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "loadImageAgain " + e.localizedMessage)
        }
    }

    /**
     * Returns the panel to its empty state. Tracked views are parked off-screen and the list is
     * cleared, then every view goes transparent at normal scale and the panel height collapses to
     * zero.
     */
    override fun onReset() {
        DebugLog.d(TAG, "onReset")
        val sceneImageSpec = resources.getDimension(R.dimen.scene_thumb_image_height)
        mThumbDataList.forEach {
            // The rectangle (-spec, -spec, 0, 0) is the same off-screen spot layoutThumbItem uses
            // for hidden items.
            mThumbImageViews[it.key]?.layout(
                -sceneImageSpec.toInt(),
                -sceneImageSpec.toInt(), 0, 0
            )
        }
        mThumbDataList.clear()
        setThumbImageAlpha(0f)
        setThumbImageScale(1f)
        // Checked first so a panel already at zero height does not request another layout.
        if (layoutParams.height != 0) {
            updateLayoutParams<ViewGroup.LayoutParams> {
                height = 0
            }
        }
    }

    /**
     * Handles one scroll step: index is the scene being revealed and percent is how much of it
     * shows. An index equal to mSceneList.size means the list has passed its last scene, and then
     * every thumb is marked fully shown. After the data is updated it starts threshold animations,
     * reschedules the delayed check and lays out the row again.
     */
    override fun onSceneListScrolled(
        index: Int, percent: Float, scrollDirection: ScrollDirection,
        isTop: Boolean, titleAnimateCallback: (Boolean, Int, Float) -> Unit
    ) {
        DebugLog.d(
            TAG,
            "onSceneListScrolled index $index percent $percent direction $scrollDirection isTop $isTop"
        )

        // Events with direction NONE are dropped before anything changes.
        if (index < 0 || index > mSceneList.size || scrollDirection == ScrollDirection.NONE)
            return

        // With an empty list, index 0 passes the check above; returning here keeps handleThumbData
        // from indexing an empty list.
        if (mSceneList.size == 0) {
            mThumbDataList.clear()
            return
        }
        // Stored for the delayed checkItemAnimation run.
        mCurrentIndex = index

        // 重新加载之前加载失败的图片。
        loadImageAgain()

        // For example, with three scenes an index of 3 means every scene has been passed.
        if (index == mSceneList.size) {
            postHandle()
        } else {
            handleThumbData(index, percent)
        }


        // 根据滚动方向和是否在顶部，通知标题动画。
        if (!isTop && scrollDirection == ScrollDirection.UP) {
            titleAnimateCallback.invoke(true, index, percent)
        }
        // The callback gets true while scrolling up away from the top and false while scrolling
        // down at the top, each time with the same index and percent.
        if (isTop && scrollDirection == ScrollDirection.DOWN) {
            titleAnimateCallback.invoke(false, index, percent)
        }


        // Animations start before layout so layoutThumbItem sees the animating flag and keeps
        // items that are fading out in the row.
        doAnimate(scrollDirection)
        checkAnimationDelay()

        DebugLog.d(
            TAG,
            "layout before ${mThumbDataList.map { scene -> scene.key }}"
        )

        layoutThumbItem()
    }

    /**
     * Marks every scene fully shown. If the tracked list has a different length, it is rebuilt in
     * scene order from cached or new objects; if the lengths match, the existing entries are taken
     * to match the scenes and just get percent 1.
     */
    fun postHandle() {
        DebugLog.d(TAG, "postHandle...")
        if (mSceneList.size != mThumbDataList.size) {
            mThumbDataList.clear()
            for (i in 0 until mSceneList.size) {
                val item = createThumbData(mSceneList[i], 1f)
                mThumbDataList.add(
                    item
                )
            }
        } else {
            for (i in 0 until mThumbDataList.size) {
                mThumbDataList[i].percent = 1f
            }
        }
    }

    /**
     * While scrolling up, tracked items at or above appearThreshold fade in (alpha 0 to 1, scale
     * 0.8 to 1). While scrolling down, items below it fade out. Items already animating or already
     * at the target alpha are skipped, so repeated events start each animation only once.
     */
    fun doAnimate(direction: ScrollDirection) {
        mThumbDataList.forEach { thumbData ->

            // 向上滚动，超过最小可见比例。百分比刚好超到同时动画还没运行
            if (direction == ScrollDirection.UP && thumbData.percent >= appearThreshold && !thumbData.animating) {

                // 动画在动画结束时，应该和View状态保持一致了。
                val thumbImageView = mThumbImageViews[thumbData.key]
                if (thumbImageView?.alpha != 1f) {
                    DebugLog.d(
                        TAG,
                        "animate 0 to 1 ${thumbData.key}"
                    )

                    animateThumbItem(thumbData, 0f, 1f, 0.8f, 1f)
                }
            }

            // 向下滚动，未超过最小可见比例。百分比刚好低到同时动画还没运行
            if (direction == ScrollDirection.DOWN && thumbData.percent < appearThreshold && !thumbData.animating) {
                val thumbImageView = mThumbImageViews[thumbData.key]
                if (thumbImageView?.alpha != 0f) {
                    DebugLog.d(
                        TAG,
                        "animate 1 to 0 ${thumbData.key} "
                    )
                    animateThumbItem(thumbData, 1f, 0f, 1f, 0.8f)
                }
            }
        }
    }


    /**
     * Makes the tracked list describe scenes 0 through index. If the current scene's data is not
     * found, it is appended, and if that does not put it at position index the list is rebuilt.
     * For example, an empty list with index 2 becomes scenes 0 and 1 at percent 1 plus scene 2. If
     * the data is found, the existing object takes the new percent.
     */
    fun handleThumbData(index: Int, percent: Float) {
        if (index < 0 || index > mSceneList.size)
            return

        var currentThumbData = createThumbData(mSceneList[index], percent)

        // contains and indexOf rely on SceneThumbData equality, so the object found may be an
        // earlier instance rather than the one just created.
        val contains = mThumbDataList.contains(currentThumbData)
        if (!contains) {
            mThumbDataList.add(currentThumbData)

            if (mThumbDataList.size != index + 1) {
                mThumbDataList.clear()
                for (i in 0 until index) {
                    mThumbDataList.add(createThumbData(mSceneList[i], 1f))
                }
                mThumbDataList.add(currentThumbData)
            }
        } else {
            currentThumbData = mThumbDataList[
                mThumbDataList.indexOf(currentThumbData)].apply {
                this.percent = percent
            }
        }

        val currentIndex = mThumbDataList.indexOf(currentThumbData)

        // 先set
        for (i in 0 until currentIndex) {
            mThumbDataList[i].percent = 1f
        }

        // 剔除不需要的部分。
        for (i in currentIndex + 1 until mThumbDataList.size) {
            // The range is fixed when the loop starts, so exactly the entries after the current
            // one are removed from the end: a list of 5 with current at 2 loses two entries and
            // keeps 3.
            val removed = mThumbDataList.removeAt(mThumbDataList.size - 1)

            mThumbDataCache[removed.key] = removed
        }
    }

    /**
     * Schedules one checkItemAnimation run, replacing any pending one. The delay is the remaining
     * time of the least advanced animation, based on the 180 ms animator duration. A smallest
     * fraction of 0.25 gives (1 - 0.25) * 180 = 135 ms, and when every fraction is 1 the check is
     * posted with no delay.
     */
    fun checkAnimationDelay() {
        removeCallbacks(mCheckAnimationRunnable)
        var delay = 1f
        mThumbDataList.forEach {
            delay = minOf(delay, it.animateFraction)
        }
        // animation 可能中途停止。这时候计算一下。
        val delayTime = ((1 - delay) * 180L).toLong()
        DebugLog.d(TAG, "delayTime $delayTime")
        postDelayed(
            mCheckAnimationRunnable,
            delayTime
        )
    }

    /**
     * Settles items after an animation has stopped early. Tracked items before the current index
     * that are fully transparent fade in, and the current item fades in or out by its percent.
     * Only an alpha of exactly 0 or 1 triggers a change, and a missing view reads as -1, so it
     * never animates.
     */
    fun checkItemAnimation(currentIndex: Int) {
        if (currentIndex < 0 || currentIndex > mSceneList.size) {
            return
        }
        // 只有可见的item列表里，才有值。
        mThumbDataList.forEachIndexed { index, curThumbData ->
            val alpha = mThumbImageViews[curThumbData.key]?.alpha ?: -1f
            // 在currentIndex之前均可见。
            if (currentIndex > index && !curThumbData.animating && alpha == 0f) {
                animateThumbItem(curThumbData, 0f, 1f, 0.8f, 1f)
            }
            if (currentIndex == index && curThumbData.percent >= appearThreshold && !curThumbData.animating) {
                if (alpha == 0f) {
                    animateThumbItem(curThumbData, 0f, 1f, 0.8f, 1f)
                }
            }
            if (currentIndex == index && curThumbData.percent < appearThreshold && !curThumbData.animating) {
                if (alpha == 1f) {
                    animateThumbItem(curThumbData, 1f, 0f, 1f, 0.8f)
                }
            }
        }
    }

    /**
     * Runs a 180 ms fade and scale on one thumbnail and does nothing while that thumb data is
     * already animating. The per-key animator is reused, and its old listeners are removed before
     * cancel, so cancelling an earlier run cannot fire that run's end callback and overwrite the
     * view. The animating and animateFraction values set here are read by doAnimate,
     * checkItemAnimation, checkAnimationDelay and layoutThumbItem.
     */
    fun animateThumbItem(
        thumbData: SceneThumbData,
        beginAlpha: Float,
        endAlpha: Float,
        beginScale: Float,
        endScale: Float
    ) {
        if (thumbData.animating) {
            return
        }
        DebugLog.d(TAG, "animateThumbItem thumbData ${thumbData.key}")

        thumbData.apply {
            animating = true
            animateFraction = 0f
        }
        DebugLog.d(
            TAG,
            "animateThumbItem beginAlpha $beginAlpha endAlpha $endAlpha"
        )

        val changeScale = endScale - beginScale

        if (!mItemAnimators.containsKey(thumbData.key)) {
            ValueAnimator().apply {
                interpolator = DEFAULT_INTERPOLATOR
                duration = 180
            }.also { mItemAnimators[thumbData.key] = it }
        }
        val animator = mItemAnimators[thumbData.key]!!.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        animator.setFloatValues(beginAlpha, endAlpha)
        // Scale follows the same fraction as alpha: going from 0.8 to 1, a fraction of 0.5 gives
        // 0.8 + 0.2 * 0.5 = 0.9.
        animator.addUpdateListener {
            val alpha = it.animatedValue as Float
            thumbData.animateFraction = it.animatedFraction
            mThumbImageViews[thumbData.key]?.alpha = alpha
            mThumbImageViews[thumbData.key]?.scaleX = beginScale + changeScale * it.animatedFraction
            mThumbImageViews[thumbData.key]?.scaleY = beginScale + changeScale * it.animatedFraction
        }

        // Runs on both end and cancel, so a thumb is never left marked as animating. It snaps the
        // view to the end values and removes the listeners, so the reused animator carries nothing
        // into its next run.
        val doLast: (Animator) -> Unit = { _ ->
            thumbData.apply {
                animating = false
                animateFraction = 1f
            }
            mThumbImageViews[thumbData.key]?.alpha = endAlpha
            mThumbImageViews[thumbData.key]?.scaleX = endScale
            mThumbImageViews[thumbData.key]?.scaleY = endScale
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
        }
        // On Android a cancel is also followed by an end notification to any listeners still
        // registered.
        animator.addListener(AnimatorCallbackListener(doLast, doLast))

        animator.start()
    }

    /**
     * Places tracked thumbnails left to right at a fixed pitch of image size plus gap, and shifts
     * the row left by computeFirstTranslateX so it stays centred as items appear. A thumb sits in
     * the row only while it is animating or at or above appearThreshold. Otherwise, and for every
     * untracked view, it is parked off-screen at (-spec, -spec, 0, 0).
     */
    fun layoutThumbItem() {
        val sceneImageSpec = ResourceUtil.helper.getDimensionPixelSize(R.dimen.scene_thumb_image_height)
        if (mThumbDataList.size > 0) {
            val sceneImageGap =
                ResourceUtil.helper.getDimensionPixelSize(R.dimen.scene_thumb_image_gap)
            val firstTranslateX = computeFirstTranslateX(sceneImageSpec, sceneImageGap)
            // With one tracked item the shift is 0, so that item is centred on width / 2.
            val startOffsetX = width / 2 - firstTranslateX
            val startOffsetY = ResourceUtil.helper.getDimensionPixelSize(
                R.dimen.scene_thumb_image_margin_top
            ) +
                    ResourceUtil.helper.getDimensionPixelSize(R.dimen.scene_thumb_panel_margin_top)
            // Top-aligned layouts put the row's centre below the two top margins; otherwise the
            // row sits at the panel's vertical centre.
            val startY = if (ResourceUtil.helper.isTopAlignLayout()) {
                startOffsetY + sceneImageSpec / 2
            } else {
                height / 2
            }
            val startX = startOffsetX - sceneImageSpec / 2

            for (index in 0 until mThumbDataList.size) {
                val curThumbData = mThumbDataList[index]
                val left = startX + (sceneImageSpec + sceneImageGap) * index
                val top = startY - sceneImageSpec / 2
                // Animating items stay in the row even below the threshold, so a fade-out plays
                // where the item was.
                if (curThumbData.animating || (curThumbData.percent >= appearThreshold)) {
                    mThumbImageViews[curThumbData.key]?.layout(
                        left,
                        top,
                        left + sceneImageSpec,
                        top + sceneImageSpec
                    )
                    DebugLog.d(
                        TAG,
                        "layout ${curThumbData.key} left: $left " + " top: $top" +
                                " alpha ${mThumbImageViews[curThumbData.key]?.alpha}"
                    )
                } else {
                    mThumbImageViews[curThumbData.key]?.layout(
                        -sceneImageSpec,
                        -sceneImageSpec,
                        0,
                        0
                    )
                    DebugLog.d(
                        TAG,
                        "layout outside ${curThumbData.key} left: ${-sceneImageSpec}" +
                                "  top: ${-sceneImageSpec}"
                    )
                }
            }
        }

        val keys = mThumbImageViews.keys
        val currentKeys = mThumbDataList.map { scene -> scene.key }
        // Covers views of scenes outside the tracked list, including those whose data was trimmed
        // into the cache.
        for (key in keys) {
            if (!currentKeys.contains(key)) {
                mThumbImageViews[key]?.layout(
                    -sceneImageSpec, -sceneImageSpec,
                    0, 0
                )
            }
        }
    }

    // 根据各item映射后的百分比之和（最多5个）计算第一个缩略图的水平偏移。
    fun computeFirstTranslateX(
        sceneImageSpec: Int,
        sceneImageGap: Int
    ): Int {
        var result = 0
        // With one item or none, the shift stays 0.
        if (mThumbDataList.size > 1) {
            val thumbImageSpec = resources.getDimension(R.dimen.scene_item_height)
            var sumPercent = 0f
            for (i in 0 until mThumbDataList.size) {
                sumPercent += remapPercent(mThumbDataList[i].percent)
            }
            // Past five items the shift stops growing, so further items extend the row to the
            // right.
            val newSumPercent = sumPercent.coerceAtMost(5f)
            // Integer division, so half of an odd gap loses a pixel.
            val halfSpec = sceneImageSpec / 2 + sceneImageGap / 2
            // The item height cancels out, leaving halfSpec * (sum - 1). With spec 40 and gap 8,
            // halfSpec is 24, and three fully shown items give 48, which puts the item centres at
            // width / 2 - 48, width / 2 and width / 2 + 48. A partly shown last item adds only a
            // fraction, so the row slides smoothly.
            result = (halfSpec / thumbImageSpec * (newSumPercent * thumbImageSpec) + (-halfSpec)).toInt()
        }
        return result
    }

    // 将percent从[translateThreshold, appearThreshold]映射到[0, 1]。
    fun remapPercent(percent: Float): Float {
        // Same as (percent - translateThreshold) / (appearThreshold - translateThreshold): with
        // thresholds 0.083 and 0.833, a percent of 0.458 maps to 0.5.
        return when {
            percent <= translateThreshold -> {
                0f
            }
            percent >= appearThreshold -> {
                1f
            }
            else -> 1 / (appearThreshold - translateThreshold) * percent + -translateThreshold / (appearThreshold - translateThreshold)
        }
    }

    /**
     * Reuses the cached object for the key if one exists, updating its percent and removing it
     * from the cache so it is never handed out twice; otherwise it makes a new one.
     */
    fun createThumbData(sceneData: SceneLabelData, percent: Float): SceneThumbData {
        val label = sceneData.key
        if (mThumbDataCache.containsKey(label)) {
            val thumbData = mThumbDataCache[label]!!.apply { this.percent = percent }
            mThumbDataCache.remove(label)
            return thumbData
        }
        return SceneThumbData(label, percent)
    }

}

/**
 * Adapts animator callbacks to two lambdas and ignores start and repeat events.
 */
class AnimatorCallbackListener(
    private val onEnd: (Animator) -> Unit,
    private val onCancel: (Animator) -> Unit
) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        onEnd.invoke(animator)
    }

    override fun onAnimationCancel(animator: Animator) {
        onCancel.invoke(animator)
    }

    override fun onAnimationRepeat(animator: Animator) {}
}
