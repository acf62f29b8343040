/*
 * Shows a horizontal row of scene thumbnails whose contents and fading follow how far a vertical
 * scene list has been scrolled. Setting mSceneList creates or reuses one ImageView per scene key
 * and loads its image. onSceneListScrolled then updates mThumbList (the thumbs in the row, each
 * with a reveal percent), starts fade-and-scale animations and schedules a follow-up check. It
 * then positions every view by hand in layoutThumbItem. Views, animators and thumb data share the
 * scene key, and thumbs dropped from the row are kept in mRemoveMap so their animation state
 * survives. onReset hides the row and collapse2Top shows it in full.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene

import com.coloros.smartsidebar.R

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import androidx.core.animation.addListener
import androidx.core.view.children
import com.oplus.smartsidebar.utils.AttrColorUtil as ContextColorUtils
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.ScrollDirection
import com.oplus.smartsidebar.utils.BlurUtil as BlurUtils
import com.oplus.smartsidebar.utils.DisplayUtil
import com.oplus.smartsidebar.utils.runDelayed
import com.oplus.view.ViewRootManager
import kotlin.math.min

class SceneThumbPanel(context: Context) : ViewGroup(context) {
    companion object {
        const val TAG = "SceneThumbPanel"

        /**
         * Caps the sum of remapped percents in computeFirstTranslateX, so after about five full
         * thumbs the first thumb stops sliding left and the row only grows to the right.
         */
        private const val MAX_PERCENT = 5.0f
        private const val DURATION = 180L
        private const val CHECK_DELAY = 180L

        /**
         * Thumbs fade in while growing from ITEM_SCALE_MIN to ITEM_SCALE_MAX, and fade out while
         * shrinking back.
         */
        const val ITEM_SCALE_MIN = 0.8f
        const val ITEM_SCALE_MAX = 1.0f

        private val PATH_INTERPOLATOR = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
    }

    var mSceneList = ArrayList<SceneLabelData>()
        set(value) {
            // Swapping the list drops the current row but keeps cached views and mRemoveMap;
            // addImageView then adds or removes children to match the new keys.
            field = value
            mThumbList.clear()
            DebugLog.d(TAG, "set SceneList...")
            addImageView()
        }

    /**
     * The row as a prefix of mSceneList: entries before the last are forced to percent 1, and the
     * last may be partly revealed.
     */
    private var mThumbList = ArrayList<SceneThumbData>()
    /**
     * Thumb data trimmed off the end of the row, keyed by scene key; createThumbData takes it back
     * so animating and animateFraction carry over.
     */
    private var mRemoveMap = HashMap<String, SceneThumbData>()
    /**
     * One reusable animator per scene key, so a new fade on a key cancels that key's running one.
     */
    private val mAnimatorMap = HashMap<String, ValueAnimator>()
    /**
     * Views stay here even after removeView, so a key that comes back reuses its view and loaded
     * image.
     */
    private val mImageViewCache = HashMap<String, ImageView>()
    /**
     * Views whose image load failed, retried by loadImageAgain on every scroll event.
     */
    private val mNoImageCache = HashMap<SceneLabelData, ImageView>()

    /**
     * Last scroll index, read later by mCheckAnimateRunnable rather than captured when it is
     * posted.
     */
    private var mIndex = -1

    private val mCheckAnimateRunnable = Runnable {
        checkItemAnimation(mIndex)
    }

    private var blurDrawableManager: ViewRootManager? = null

    /**
     * Both thresholds are fractions of one list item's full height including the gaps around it,
     * the same unit as the scroll percent.
     */
    private var mAppearThreshold = 0.0f
    private var mTranslateThreshold = 0.0f

    init {
        val thumbImageHeight = resources.getDimension(R.dimen.scene_item_height)
        val gap = DisplayUtil.holder.getDimenPixelSize(R.dimen.scene_item_margin_bottom) / 2
        val actualHeight = thumbImageHeight + 2 * gap
        // Example: item height 100 and margin 20 give gap 10 and actualHeight 120, so
        // mAppearThreshold is about 0.833 and mTranslateThreshold about 0.083.
        mAppearThreshold = thumbImageHeight / actualHeight
        mTranslateThreshold = gap / actualHeight
        DebugLog.d(
            TAG,
            "mAppearThreshold $mAppearThreshold mTranslateThreshold $mTranslateThreshold"
        )

        if (BlurUtils.isBlurEnabled()) {
            // The blur manager is created in a posted task, so it stays null until that runs;
            // changeBlurBackgroundForEditMode receives whatever is set at call time.
            post {
                blurDrawableManager = BlurUtils.initBlurBackground(this, true, true)
            }
        } else {
            setBackgroundColor(
                ContextColorUtils.getAttrColor(
                    App.sContext,
                    R.color.couiColorSurfaceWithCard
                )
            )
        }
        setForceDarkAllowed(false)
    }

    /**
     * Children are never placed by the framework; without layoutThumbItem or onReset a view keeps
     * its last bounds.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        //image在场景列表滚动时由layoutThumbItem布局，此处不做layout
    }

    /**
     * Keeps children in step with mSceneList: adds a hidden view per new key and starts its image
     * load, re-attaches cached views that were removed, and detaches views whose key is no longer
     * listed.
     */
    private fun addImageView() {
        DebugLog.d(TAG, "addImageView sceneList.size " + mSceneList.size)
        val size: Int = DisplayUtil.holder.getDimenPixelSize(R.dimen.scene_thumb_image_height)
        val count = mSceneList.size
        for (i in 0 until count) {
            val item = mSceneList[i]
            val id = item.key
            if (!mImageViewCache.containsKey(id)) {
                val imageView = ImageView(App.sContext)
                val ll = ViewGroup.LayoutParams(size, size)
                imageView.layoutParams = ll
                if (indexOfChild(imageView) == -1) {
                    addView(imageView)
                }
                // New views start invisible; only the fade animations or setThumbImageAlpha make
                // them show.
                imageView.alpha = 0f
                mImageViewCache[id] = imageView

                ImageDataHandleImpl.getImageFromNetForScene(
                    item,
                    tagImageWidth = size,
                    tagImageHeight = size
                ) { drawable, isSuccess ->
                    if (isSuccess && drawable != null) {
                        runDelayed {
                            imageView.setImageDrawable(drawable)
                        }
                    } else {
                        // Failed loads are parked here so a later scroll retries them.
                        mNoImageCache[item] = imageView
                    }
                }

            } else {
                val imageView = mImageViewCache[id]!!
                if (indexOfChild(imageView) == -1) {
                    addView(imageView)
                }
            }
        }

        DebugLog.d(TAG, "mSceneList ${mSceneList.map { it.key }}")

        // remove deleted view
        for (key in mImageViewCache.keys.toSet()) {
            val imageView = mImageViewCache[key]!!
            if (!mSceneList.map { it.key }
                    .contains(key) && indexOfChild(imageView) != -1) {
                mImageViewCache[key]?.alpha = 0f
                removeView(imageView)
                DebugLog.d(TAG, "remove view $key")
            }
        }

        DebugLog.d(TAG, "the added view's bitmap")
        for (imageView in children) {
            if (imageView is ImageView) {
                val drawable = imageView.drawable
                DebugLog.d(TAG, "$imageView $drawable")
            }
        }
    }

    /**
     * Moves every thumb in the row off-screen, empties the row, hides all cached views at full
     * scale and collapses the panel height to zero.
     */
    fun onReset() {
        DebugLog.d(TAG, "onReset")
        val size = resources.getDimension(R.dimen.scene_thumb_image_height)
        for (i in 0 until mThumbList.size) {
            val key = mThumbList[i].key
            mImageViewCache[key]?.layout(
                (-size).toInt(),
                (-size).toInt(),
                0,
                0
            )
        }
        mThumbList.clear()
        setThumbImageAlpha(0f)
        setThumbImageScale(ITEM_SCALE_MAX)
        // Only reassigns the layout params when the height is not already zero, so repeated resets
        // do not ask for another layout pass.
        if (layoutParams.height != 0) {
            layoutParams = layoutParams.apply {
                height = 0
            }
        }
    }

    /**
     * postHandle must come first so every scene is at percent 1; layoutThumbItem then places all
     * of them instead of moving some off-screen.
     */
    fun collapse2Top() {
        postHandle()
        setThumbImageAlpha(1f)
        setThumbImageScale(ITEM_SCALE_MAX)
        DebugLog.d(TAG, "layout before ${mThumbList.map { it.key }}")
        layoutThumbItem()
    }

    /**
     * Touches only thumbs in the row; cached views outside it keep their alpha.
     */
    fun onAlphaChange(alpha: Float) {
        for (i in 0 until mThumbList.size) {
            val key = mThumbList[i].key
            mImageViewCache[key]?.alpha = alpha
        }
    }

    //参考computeFirstTranslateX
    private fun remapPercent(percent: Float) : Float {
        // Example with thresholds 0.083 and 0.833: a percent of 0.458 maps to (0.458 - 0.083) /
        // 0.75 = 0.5.
        if(percent <= mTranslateThreshold){
            return 0f
        }
        if(percent >= mAppearThreshold){
            return 1f
        }

        // 将 [mTranslateThreshold, mAppearThreshold] 线性映射到 [0, 1]
        return 1 / (mAppearThreshold - mTranslateThreshold) * percent +
            -mTranslateThreshold / (mAppearThreshold - mTranslateThreshold)
    }

    /**
     * Returns how far the first thumb's center sits left of the panel center; with a single thumb
     * the result is 0, so it is centered.
     */
    private fun computeFirstTranslateX(childSize: Int, margin: Int): Int {
        var translateX = 0
        if (mThumbList.size > 1) {
            val standard = resources.getDimension(R.dimen.scene_item_height)
            var percent = 0f
            for (i in 0 until mThumbList.size) {
                percent += remapPercent(mThumbList[i].percent)
            }
            percent =
                percent.coerceAtMost(MAX_PERCENT)
            val lastX = standard * percent
            val direction = childSize / 2 + margin / 2
            // The expression reduces to direction * (percent - 1). Example: childSize 40 and
            // margin 8 give direction 24; a sum of 3 gives 48, which puts three thumbs at centers
            // width/2 - 48, width/2 and width/2 + 48.
            translateX = (direction / standard * lastX + -direction).toInt()
        }
        return translateX
    }

    // layout
    private fun layoutThumbItem() {
        // Lays thumbs left to right from the computed first position, one child width plus gap
        // apart; thumbs not yet revealed and cached views outside the row are parked at negative
        // coordinates.
        val display = DisplayUtil.holder
        val childSize = display.getDimenPixelSize(R.dimen.scene_thumb_image_height)
        if (mThumbList.isNotEmpty()) {
            val margin = display.getDimenPixelSize(R.dimen.scene_thumb_image_gap)
            val translateX = computeFirstTranslateX(childSize, margin)
            val centerX = width / 2 - translateX

            val topMargin = display.getDimenPixelSize(R.dimen.scene_thumb_panel_margin_top)
            val marginTop =
                topMargin + display.getDimenPixelSize(R.dimen.scene_thumb_image_margin_top)
            // On a pad the row sits a fixed distance below the top margins; elsewhere it is
            // centered vertically in the panel.
            val top = if (display.isPad()) {
                marginTop + childSize / 2
            } else {
                height / 2
            }
            val left = centerX - childSize / 2
            for (i in 0 until mThumbList.size) {
                val item = mThumbList[i]
                val currentLeft = left + i * (childSize + margin)
                val currentTop = top - childSize / 2
                val right = currentLeft + childSize
                val bottom = currentTop + childSize
                //动画中或达到阈值才layout到对应位置，其余的移到外面
                if(item.animating || item.percent >= mAppearThreshold) {
                    mImageViewCache[item.key]?.layout(currentLeft, currentTop, right, bottom)
                    DebugLog.d(
                        TAG,
                        "layout ${item.key} left: $currentLeft  top: $currentTop alpha "
                            + mImageViewCache[item.key]?.alpha
                    )
                } else {
                    mImageViewCache[item.key]?.layout(-childSize, -childSize, 0, 0)
                    DebugLog.d(
                        TAG,
                        "layout outside ${item.key} left: ${-childSize}  top: ${-childSize}"
                    )
                }
            }
        }
        // layout item outside childView's range
        for (key in mImageViewCache.keys.toSet()) {
            if (!mThumbList.map { it.key }.contains(key)) {
                mImageViewCache[key]?.layout(
                    -childSize, -childSize,
                    0, 0
                )
            }
        }
    }

    /**
     * Reuses trimmed data for the same key, updating only its percent, so a thumb that is still
     * fading keeps its state when it returns to the row.
     */
    private fun createThumbData(item: SceneLabelData, percent: Float): SceneThumbData {
        val id = item.key
        val data = if (mRemoveMap.containsKey(id)) {
            val current = mRemoveMap[id]!!
            current.percent = percent
            mRemoveMap.remove(id)
            current
        } else {
            SceneThumbData(id, percent)
        }
        return data
    }

    // handle
    private fun handleThumbData(index: Int, percent: Float) {
        // index must be less than mSceneList.size here; onSceneListScrolled sends index == size to
        // postHandle instead.
        if (index < 0 || index > mSceneList.size) {
            return
        }
        var data = createThumbData(mSceneList[index], percent)
        var indexOf = -1
        // contains and indexOf go through SceneThumbData's equality.
        val contains = mThumbList.contains(data)
        if (!contains) {
            mThumbList.add(data)
            // If the row was not exactly the first index items, it is rebuilt as items 0..index-1
            // at percent 1 plus the target; e.g. index 3 with an empty row gives four thumbs.
            if (mThumbList.size != index + 1) {
                mThumbList.clear()
                for (i in 0 until index) {
                    mThumbList.add(createThumbData(mSceneList[i], 1f))
                }
                // add last target
                mThumbList.add(data)
            }
            indexOf = mThumbList.indexOf(data)
        } else {
            indexOf = mThumbList.indexOf(data)
            data = mThumbList[indexOf]
            data.percent = percent
        }
        // Everything before the target counts as fully revealed.
        for (i in 0 until indexOf) mThumbList[i].percent = 1f
        // The range end is evaluated once, so this removes exactly the entries after the target,
        // taken from the tail and stored in mRemoveMap.
        for (i in indexOf + 1 until mThumbList.size) {
            val removeData = mThumbList.removeAt(mThumbList.size - 1)
            mRemoveMap[removeData.key] = removeData
        }
    }

    // post handle hole item percent to 1f
    private fun postHandle() {
        // Marks every scene as fully revealed, rebuilding the row from mSceneList when its size
        // differs.
        DebugLog.d(TAG, "postHandle...")
        if (mSceneList.size != mThumbList.size) {
            mThumbList.clear()
            for (sceneLabelData in mSceneList) {
                val thumbData = createThumbData(sceneLabelData, 1f)
                mThumbList.add(thumbData)
            }
        } else {
            for (thumbData in mThumbList) {
                thumbData.percent = 1f
            }
        }
    }

    // item animation
    private fun checkItemAnimation(index: Int) {
        // Catch-up pass after running fades end: doAnimate skips thumbs that are animating, so
        // items that passed a threshold meanwhile are faded here.
        if (index < 0 || index > mSceneList.size) {
            return
        }
        for (i in 0 until mThumbList.size) {
            val currentData = mThumbList[i]
            // A missing view yields -1, which matches neither 0 nor 1, so no animation starts for
            // it.
            val alpha = if (mImageViewCache[currentData.key] != null) {
                mImageViewCache[currentData.key]!!.alpha
            } else {
                -1f
            }

            // Thumbs before the index should be visible; only thumbs fully hidden at alpha 0 are
            // faded in.
            if (index > i && !currentData.animating && alpha == 0f) {
                animateThumbItem(currentData, 0f, 1f, ITEM_SCALE_MIN, ITEM_SCALE_MAX)
            }
            if (index == i) {
                if (currentData.percent >= mAppearThreshold && !currentData.animating && alpha == 0f) {
                    animateThumbItem(currentData, 0f, 1f, ITEM_SCALE_MIN, ITEM_SCALE_MAX)
                }
                if (currentData.percent < mAppearThreshold && !currentData.animating && alpha == 1f) {
                    animateThumbItem(currentData, 1f, 0f, ITEM_SCALE_MAX, ITEM_SCALE_MIN)
                }
            }
        }
    }

    /**
     * Fades one thumb's alpha from beginAlpha to endAlpha while scaling linearly with the animated
     * fraction, then snaps to the end values when it ends or is cancelled.
     */
    private fun animateThumbItem(
        thumbData: SceneThumbData,
        beginAlpha: Float,
        endAlpha: Float,
        scaleBegin: Float,
        scaleEnd: Float
    ) {
        // don't start the same data animation when animating.
        if (thumbData.animating) {
            return
        }

        DebugLog.d(TAG, "animateThumbItem thumbData ${thumbData.key}")
        thumbData.animating = true
        thumbData.animateFraction = 0f
        DebugLog.d(TAG, "animateThumbItem beginAlpha $beginAlpha endAlpha $endAlpha")
        val scaleDiff = scaleEnd - scaleBegin
        val actualDuration = DURATION
        if (!mAnimatorMap.containsKey(thumbData.key)) {
            val animator = ValueAnimator()
            animator.interpolator = PATH_INTERPOLATOR
            animator.duration = actualDuration
            mAnimatorMap[thumbData.key] = animator
        }
        val animator = mAnimatorMap[thumbData.key]!!
        // Listeners are removed before cancel so the previous run's end handler does not fire,
        // clearing animating and overwriting alpha after this call set them.
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setFloatValues(beginAlpha, endAlpha)
        val updateListener =
            ValueAnimator.AnimatorUpdateListener { animation ->
                val value = animation.animatedValue as Float
                // animateFraction feeds checkAnimationDelay, which waits for the slowest running
                // fade.
                thumbData.animateFraction = animation.animatedFraction
                mImageViewCache[thumbData.key]?.alpha = value
                mImageViewCache[thumbData.key]?.scaleX =
                    scaleBegin + scaleDiff * animation.animatedFraction
                mImageViewCache[thumbData.key]?.scaleY =
                    scaleBegin + scaleDiff * animation.animatedFraction
            }
        animator.addUpdateListener(updateListener)
        // Runs on both end and cancel, so the view never stays at an in-between alpha or scale.
        val doLast: (Animator) -> Unit = {
            thumbData.animating = false
            thumbData.animateFraction = 1f
            mImageViewCache[thumbData.key]?.alpha = endAlpha
            mImageViewCache[thumbData.key]?.scaleX = scaleEnd
            mImageViewCache[thumbData.key]?.scaleY = scaleEnd
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
        }
        animator.addListener(
            onEnd = doLast,
            onCancel = doLast
        )
        animator.start()
    }

    /**
     * Reposts the catch-up check for when the least-advanced fade should finish; e.g. a lowest
     * fraction of 0.25 gives (1 - 0.25) * 180 = 135 ms.
     */
    private fun checkAnimationDelay() {
        removeCallbacks(mCheckAnimateRunnable)
        var maxFraction = 1f
        for (i in 0 until mThumbList.size) {
            maxFraction = min(maxFraction, mThumbList[i].animateFraction)
        }
        val delayTime = ((1 - maxFraction) * DURATION).toLong()
        DebugLog.d(TAG, "delayTime $delayTime")
        postDelayed(mCheckAnimateRunnable, delayTime)
    }

    /**
     * Scrolling up fades in thumbs at or past mAppearThreshold; scrolling down fades out those
     * below it. Thumbs already at the target alpha or animating are skipped.
     */
    private fun doAnimate(direction: ScrollDirection) {
        for (i in 0 until mThumbList.size) {
            val currentData = mThumbList[i]
            val currentPercent = currentData.percent
            val upValid = (direction == ScrollDirection.UP
                    && currentPercent >= mAppearThreshold && !currentData.animating)
            if (upValid) {
                // With no cached view, alpha is null, so an animation still starts; its view
                // updates are null-checked and do nothing.
                val alpha = mImageViewCache[currentData.key]?.alpha
                if (alpha != 1f) {
                    DebugLog.d(TAG, "animate 0 to 1 ${currentData.key}")
                    animateThumbItem(currentData, 0f, 1f, ITEM_SCALE_MIN, ITEM_SCALE_MAX)
                }
            }

            val downValid = (direction == ScrollDirection.DOWN
                    && currentPercent < mAppearThreshold && !currentData.animating)
            if (downValid) {
                val alpha = mImageViewCache[currentData.key]?.alpha
                if (alpha != 0f) {
                    DebugLog.d(TAG, "animate 1 to 0 ${currentData.key} ")
                    animateThumbItem(currentData, 1f, 0f, ITEM_SCALE_MAX, ITEM_SCALE_MIN)
                }
            }
        }
    }

    /**
     * Passes the blur manager through as-is; it is null until the posted task in init has run, and
     * stays null when blur is disabled.
     */
    fun changeBlurBackgroundForEditMode(alpha: Float) {
        BlurUtils.applyBlurBackground(
            this,
            blurDrawableManager,
            alpha,
            true
        )
    }


    private fun setThumbImageAlpha(alpha: Float) {
        // Alpha is clamped to 0..1 before it is applied to every cached view, including views not
        // in the row.
        val alphaReal = alpha.coerceIn(0f, 1f)
        for (id in mImageViewCache.keys) {
            mImageViewCache[id]?.alpha = alphaReal
        }
    }

    private fun setThumbImageScale(scale: Float) {
        // Scale is clamped to 0..1, so the largest scale this can set is ITEM_SCALE_MAX.
        val scaleReal = scale.coerceIn(0f, 1f)
        for (id in mImageViewCache.keys) {
            mImageViewCache[id]?.scaleX = scaleReal
            mImageViewCache[id]?.scaleY = scaleReal
        }
    }

    /**
     * Requests each failed image again at thumb size; on success the view gets the drawable and
     * leaves mNoImageCache, on failure it stays for the next try.
     */
    private fun loadImageAgain() {
        try {
            if (mNoImageCache.isEmpty()) {
                return
            }
            val sceneSize: Int = DisplayUtil.holder.getDimenPixelSize(
                    R.dimen.scene_thumb_image_height)
            for ((key, view) in mNoImageCache) {
                ImageDataHandleImpl.getImageFromNetForScene(
                        key,
                        sceneSize,
                        sceneSize
                ) { drawable, isSuccess ->
                    if (isSuccess && drawable != null) {
                        runDelayed {
                            view.setImageDrawable(drawable)
                        }
                        mNoImageCache.remove(key)
                    }
                }
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "loadImageAgain " + e.localizedMessage)
        }
    }

    /**
     * Main entry point. It updates the row for the scrolled index and percent and notifies the
     * title callback for up-when-not-at-top or down-at-top. It then starts fades, schedules the
     * catch-up check and lays the thumbs out.
     */
    fun onSceneListScrolled(
        index: Int,
        percent: Float,
        direction: ScrollDirection,
        isTop: Boolean,
        titleAnimateCallback: (Boolean, Int, Float) -> Unit
    ) {
        DebugLog.d(
            TAG,
            "onSceneListScrolled index $index percent $percent direction $direction isTop $isTop"
        )
        // index may equal mSceneList.size, meaning the list is past its last item; a NONE
        // direction is ignored entirely.
        if (index < 0 || index > mSceneList.size || direction == ScrollDirection.NONE) {
            return
        }
        // With an empty scene list the row is cleared, but no layout runs, so views keep their
        // previous bounds.
        if (mSceneList.size == 0) {
            mThumbList.clear()
            return
        }
        this.mIndex = index

        // Retried on every scroll event while any image is missing.
        loadImageAgain()

        //index past the last item: every item is fully shown
        if (index == mSceneList.size) {
            postHandle()
        } else {
            handleThumbData(index, percent)
        }

        //scrolling up while not at top: notify title animation
        if (!isTop && direction == ScrollDirection.UP) {
            titleAnimateCallback(true, index, percent)
        }

        //scrolling down while at top: notify title animation
        if (isTop && direction == ScrollDirection.DOWN) {
            titleAnimateCallback(false, index, percent)
        }

        //do animate for appear effect of item closed to top.
        doAnimate(direction)

        //check item animations again once the running ones are done.
        checkAnimationDelay()

        DebugLog.d(TAG, "layout before ${mThumbList.map { it.key }}")
        layoutThumbItem()
    }
}
