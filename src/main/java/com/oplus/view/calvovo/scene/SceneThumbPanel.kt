/*
 * Shows a horizontal row of scene thumbnails that fade and scale in or out as an external scene
 * list scrolls. Setting mSceneList creates or reuses one cached ImageView per scene key. Each
 * onSceneListScrolled call rebuilds mThumbList (the thumbnails currently in the row, each with a
 * visibility percent), starts fade animations for items that cross mAppearThreshold, and schedules
 * a delayed recheck. It then places the children by hand in layoutThumbItem, since onLayout does
 * nothing. onReset and collapse2Top hide the row or show every thumbnail at full size, and mIndex,
 * mThumbList and the animator map are shared by the scroll, animation and recheck paths.
 */
package com.oplus.view.calvovo.scene

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.PathInterpolator
import android.widget.ImageView
import androidx.core.animation.addListener
import androidx.core.view.children
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.view.data.SceneLabelData
import com.oplus.view.calvovo.userpanel.ScrollDirection
import com.oplus.view.utils.ResourceUtil
import threadutil.runDelayed
import kotlin.math.roundToInt

class SceneThumbPanel(context: Context) : ViewGroup(context) {

    companion object {
        const val TAG = "SceneThumbPanel"

        const val ITEM_SCALE_MIN = 0.8f
        const val ITEM_SCALE_MAX = 1.0f

        private val PATH_INTERPOLATOR = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)

        /**
         * Caps the summed remapped percents in computeFirstTranslateX, so the row shifts left by
         * at most four item steps.
         */
        private const val MAX_PERCENT = 5.0f

        private const val DURATION = 180L
        /**
         * Longest wait before the recheck runnable runs, scaled down by how far the least advanced
         * animation has progressed.
         */
        private const val CHECK_DELAY = 180L
    }

    /**
     * Assigning a new list drops every current thumb entry and then adds, reuses or detaches child
     * views to match the new keys.
     */
    var mSceneList: ArrayList<SceneLabelData> = ArrayList()
        set(value) {
            field = value
            mThumbList.clear()
            DebugLog.d(TAG, "set SceneList...")
            addImageView()
        }
    private var mThumbList = ArrayList<SceneThumbData>()
    /**
     * Thumb entries trimmed off the end of mThumbList, kept by key so a scene that comes back
     * keeps its animating flag and fraction.
     */
    private var mRemoveMap = HashMap<String, SceneThumbData>()
    /**
     * One reusable animator per scene key; animateThumbItem clears and restarts it instead of
     * creating a new one.
     */
    private val mAnimatorMap = HashMap<String, ValueAnimator>()
    private val mImageViewCache = HashMap<String, ImageView>()
    /**
     * Views whose image load gave no usable drawable, keyed by scene, retried on every scroll by
     * loadImageAgain.
     */
    private val mNoImageCache = HashMap<SceneLabelData, ImageView>()
    /**
     * Last scroll index, read by the delayed runnable rather than passed to it, so the recheck
     * always uses the newest index.
     */
    private var mIndex = -1
    private val mCheckAnimateRunnable: Runnable = Runnable { checkItemAnimation(mIndex) }
    private var mAppearThreshold = 0.0f
    private var mTranslateThreshold = 0.0f

    init {
        setOutlineEnable()
        setBackgroundColor(ResourceUtil.getColor(R.color.user_panel_background_color))
        val labelHeight = resources.getDimension(R.dimen.scene_item_height)
        val labelMargin =
            ResourceUtil.getDimension(R.dimen.scene_item_margin_bottom) / 2
        // Percent at which an item counts as shown: with a label height of 60 and a bottom margin
        // of 16 (half is 8), this is 68/76, about 0.895.
        mAppearThreshold = (labelHeight + labelMargin) / (labelHeight + labelMargin * 2)
        // Percent below which an item adds nothing to the row shift: with the same numbers, 8/76,
        // about 0.105.
        mTranslateThreshold = labelMargin / (labelHeight + labelMargin * 2)
        DebugLog.d(
            TAG,
            "mAppearThreshold $mAppearThreshold mTranslateThreshold $mTranslateThreshold"
        )
        // 屏蔽深色模式
        setForceDarkAllowed(false)
    }

    private fun addImageView() {
        DebugLog.d(TAG, "addImageView sceneList.size ${mSceneList.size}")
        val thumbHeight = ResourceUtil.getDimension(R.dimen.scene_thumb_image_height)
        for (i in 0 until mSceneList.size) {
            val sceneItem = mSceneList[i]
            val key = sceneItem.key
            // A new key gets a hidden view (alpha 0) and an image request, while a known key only
            // has its cached view attached again.
            if (!mImageViewCache.containsKey(key)) {
                val imageView = ImageView(App.sContext)
                val layoutParam = ViewGroup.LayoutParams(thumbHeight, thumbHeight)
                imageView.layoutParams = layoutParam
                if (indexOfChild(imageView) == -1) {
                    addView(imageView)
                }
                imageView.alpha = 0.0f
                mImageViewCache[key] = imageView
                ImageDataHandleImpl.getImageFromNetForScene(
                    sceneItem,
                    thumbHeight,
                    thumbHeight
                ) { backResource: Drawable?, isTokenInvalid: Boolean ->
                    if (!isTokenInvalid || backResource == null) {
                        mNoImageCache[sceneItem] = imageView
                    } else {
                        runDelayed {
                            imageView.setImageDrawable(backResource)
                        }
                    }
                }
            } else {
                val imageView = mImageViewCache[key]!!
                if (indexOfChild(imageView) == -1) {
                    addView(imageView)
                }
            }
        }
        // debug to check
        val sceneList = mSceneList.map(SceneLabelData::key)
        DebugLog.d(TAG, "mSceneList $sceneList")
        // remove
        val keyList = mImageViewCache.keys
        val sceneKeyList = mSceneList.map(SceneLabelData::key)
        // Views for keys no longer in the list are detached and hidden but stay in the cache, so a
        // returning key reuses its view and drawable.
        keyList.forEach { key ->
            val imageView = mImageViewCache[key]!!
            if (!sceneKeyList.contains(key)) {
                if (indexOfChild(imageView) != -1) {
                    removeView(mImageViewCache[key]?.apply { alpha = 0.0f })
                    DebugLog.d(TAG, "remove view $key")
                }
            }
        }
        // debug to check
        DebugLog.d(TAG, "the added view's bitmap")
        for (child in children) {
            if (child is ImageView) {
                DebugLog.d(TAG, "$child ${child.drawable}")
            }
        }
    }

    /**
     * Fades one thumbnail from beginAlpha to endAlpha and scales it from beginScale to endScale
     * over DURATION. A request made while the item is still animating is ignored, so an animation
     * runs to its end before a reverse one can start.
     */
    private fun animateThumbItem(
        thumbData: SceneThumbData,
        beginAlpha: Float,
        endAlpha: Float,
        beginScale: Float,
        endScale: Float
    ) {
        if (!thumbData.animating) {
            DebugLog.d(
                TAG,
                "animateThumbItem thumbData ${thumbData.key}"
            )
            thumbData.apply {
                animating = true
                animateFraction = 0.0f
            }
            DebugLog.d(
                TAG, "animateThumbItem beginAlpha $beginAlpha endAlpha $endAlpha"
            )
            val diffValue = endScale - beginScale
            if (!mAnimatorMap.containsKey(thumbData.key)) {
                val animator = ValueAnimator()
                animator.interpolator = PATH_INTERPOLATOR
                animator.duration = DURATION
                mAnimatorMap[thumbData.key] = animator
            }
            val animator = mAnimatorMap[thumbData.key]!!
            // Listeners are removed before cancel, so cancelling the reused animator cannot fire
            // the previous run's end handler and overwrite this run's start state.
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
            animator.setFloatValues(beginAlpha, endAlpha)
            animator.addUpdateListener { valueAnimator ->
                val percent = valueAnimator.animatedValue as Float
                thumbData.animateFraction = valueAnimator.animatedFraction
                mImageViewCache[thumbData.key]?.apply {
                    alpha = percent
                }
                mImageViewCache[thumbData.key]?.apply {
                    // Scale follows the animator's fraction: from 0.8 to 1.0, a fraction of 0.5
                    // gives 0.9.
                    scaleX = beginScale + diffValue * valueAnimator.animatedFraction
                }
                mImageViewCache[thumbData.key]?.apply {
                    scaleY = beginScale + diffValue * valueAnimator.animatedFraction
                }
            }
            // Runs on both end and cancel, so the item always lands on its end alpha and scale and
            // is marked as no longer animating.
            val doLast = { _: Animator ->
                thumbData.apply {
                    animating = false
                    animateFraction = 1.0f
                }
                mImageViewCache[thumbData.key]?.apply {
                    alpha = endAlpha
                }
                mImageViewCache[thumbData.key]?.apply {
                    scaleX = endScale
                }
                mImageViewCache[thumbData.key]?.apply {
                    scaleY = endScale
                }
            }
            animator.addListener(
                onEnd = doLast,
                onCancel = doLast
            )
            animator.start()
        }
    }

    /**
     * Schedules checkItemAnimation after the slowest running animation should be near its end,
     * replacing any recheck that is still pending.
     */
    private fun checkAnimationDelay() {
        removeCallbacks(mCheckAnimateRunnable)
        var fraction = 1.0f
        mThumbList.forEach {
            fraction = Math.min(fraction, it.animateFraction)
        }
        // With a least advanced fraction of 0.5 the delay is 90 ms; with nothing animating, or an
        // empty list, the fraction stays 1 and the delay is 0.
        val delayTime = ((1 - fraction) * CHECK_DELAY).toLong()
        DebugLog.d(TAG, "delayTime $delayTime")
        postDelayed(mCheckAnimateRunnable, delayTime)
    }

    /**
     * Catches items missed while their animation was busy. Every item before the index fades in if
     * still hidden, and the item at the index fades in or out by its percent. Items without a
     * cached view read alpha -1 and are skipped.
     */
    private fun checkItemAnimation(index: Int) {
        if (index < 0 || index > mSceneList.size) return
        mThumbList.forEachIndexed { itemIndex, thumbData ->
            val alpha = mImageViewCache[thumbData.key]?.alpha ?: -1.0f
            if (index > itemIndex && !thumbData.animating && alpha == 0.0f) {
                animateThumbItem(thumbData, 0.0f, 1.0f, 0.8f, 1.0f)
            }
            if (index == itemIndex && thumbData.percent >= mAppearThreshold && !thumbData.animating && alpha == 0.0f) {
                animateThumbItem(thumbData, 0.0f, 1.0f, 0.8f, 1.0f)
            }
            if (index == itemIndex && thumbData.percent < mAppearThreshold && !thumbData.animating && alpha == 1.0f) {
                animateThumbItem(thumbData, 1.0f, 0.0f, 1.0f, 0.8f)
            }
        }
    }

    /**
     * Returns how far left the first thumbnail's center moves from the panel center so the visible
     * row stays centered. The result is the center offset times (sum of remapped percents minus
     * 1).
     */
    private fun computeFirstTranslateX(thumbHeight: Int, thumbGap: Int): Int {
        if (mThumbList.size <= 1) return 0
        val labelHeight = resources.getDimension(R.dimen.scene_item_height)
        var totalPercent = 0.0f
        for (i in 0 until mThumbList.size) {
            totalPercent += remapPercent(mThumbList[i].percent)
        }
        totalPercent = totalPercent.coerceAtMost(MAX_PERCENT)
        // Half of one item step; with a thumb height of 40 and a gap of 8 this is 24.
        val firstCenterOffset = thumbHeight / 2 + thumbGap / 2
        // labelHeight cancels out, so the result is about firstCenterOffset * (totalPercent - 1):
        // 24 * (3 - 1) = 48 for three fully shown items.
        val bias = firstCenterOffset / labelHeight * (totalPercent * labelHeight) - firstCenterOffset
        return bias.toInt()
    }

    /**
     * Maps a percent linearly from the range [mTranslateThreshold, mAppearThreshold] to [0, 1],
     * clamping outside it: with 0.105 and 0.895, a percent of 0.5 gives 0.5.
     */
    private fun remapPercent(percent: Float): Float {
        if (percent <= mTranslateThreshold) return 0.0f
        if (percent >= mAppearThreshold) return 1.0f
        return 1 / (mAppearThreshold -  mTranslateThreshold) * percent + -mTranslateThreshold / (mAppearThreshold -  mTranslateThreshold)
    }

    /**
     * Scrolling up fades in items at or above the threshold that are not fully opaque, and
     * scrolling down fades out items below it that are not fully hidden.
     */
    private fun doAnimate(direction: ScrollDirection) {
        mThumbList.forEach { thumbData ->
            val percent = thumbData.percent
            if (direction == ScrollDirection.UP && percent >= mAppearThreshold) {
                if (!thumbData.animating) {
                    val alpha = mImageViewCache[thumbData.key]?.alpha
                    if (alpha != 1.0f) {
                        DebugLog.d(TAG, "animate 0 to 1 ${thumbData.key}")
                        animateThumbItem(thumbData, 0.0f, 1.0f, 0.8f, 1.0f)
                    }
                }
            }
            if (direction == ScrollDirection.DOWN && percent < mAppearThreshold) {
                if (!thumbData.animating) {
                    val alpha = mImageViewCache[thumbData.key]?.alpha
                    if (alpha != 0.0f) {
                        DebugLog.d(TAG,  "animate 1 to 0 ${thumbData.key} " )
                        animateThumbItem(thumbData, 1.0f, 0.0f, 1.0f, 0.8f)
                    }
                }
            }
        }
    }

    /**
     * Places thumbnails left to right from the shifted first center, one step (height plus gap)
     * apart. Items that are not animating and are below the threshold, and cached views not in the
     * row, are moved to an off-screen rectangle above and left of the origin.
     */
    private fun layoutThumbItem() {
        val thumbHeight = ResourceUtil.getDimension(R.dimen.scene_thumb_image_height)
        if (mThumbList.size > 0) {
            val thumbGap = ResourceUtil.getDimension(R.dimen.scene_thumb_image_gap)
            val firstTranslateX = computeFirstTranslateX(thumbHeight, thumbGap)
            val firstCenterX = width / 2 - firstTranslateX
            val marginTop = ResourceUtil.getDimension(R.dimen.scene_thumb_image_margin_top) +
                    ResourceUtil.getDimension(R.dimen.scene_thumb_panel_margin_top)
            // In compat portrait the row hangs from the top margins; otherwise it is centered
            // vertically in the panel.
            val firstCenterY = if (ResourceUtil.isCompatPortrait()) {
                marginTop + thumbHeight / 2
            } else {
                height / 2
            }
            val placeLeft: Int = firstCenterX - thumbHeight / 2
            for (i in 0 until mThumbList.size) {
                val thumbData = mThumbList[i]
                val left = placeLeft + (thumbHeight + thumbGap) * i
                val top = firstCenterY - thumbHeight / 2
                if (thumbData.animating || thumbData.percent >= this.mAppearThreshold) {
                    mImageViewCache[thumbData.key]?.layout(left, top, left + thumbHeight, top + thumbHeight)
                    DebugLog.d(
                        TAG,
                        "layout ${thumbData.key} left: $left  top: $top alpha ${mImageViewCache[thumbData.key]?.alpha}"
                    )
                } else {
                    mImageViewCache[thumbData.key]?.layout(
                        -thumbHeight,
                        -thumbHeight,
                        0,
                        0
                    )
                    DebugLog.d(
                        TAG,
                        "layout outside ${thumbData.key} left: ${-thumbHeight}  top: ${-thumbHeight}"
                    )
                }
            }
        }
        val keys = mImageViewCache.keys
        val thumbKeyList = mThumbList.map(SceneThumbData::key)
        keys.forEach { key ->
            if (!thumbKeyList.contains(key)) {
                mImageViewCache[key]?.layout(
                    -thumbHeight,
                    -thumbHeight,
                    0,
                    0
                )
            }
        }
    }

    /**
     * Asks again for each image that had no drawable; on success it hands the drawable to
     * runDelayed and drops the entry from the retry map. Errors are only logged.
     */
    private fun loadImageAgain() {
        try {
            if (mNoImageCache.size == 0) return
            val thumbHeight = ResourceUtil.getDimension(R.dimen.scene_thumb_image_height)
            mNoImageCache.forEach { (sceneItem, imageView) ->
                ImageDataHandleImpl.getImageFromNetForScene(
                    sceneItem,
                    thumbHeight,
                    thumbHeight
                ) { backResource: Drawable?, isTokenInvalid: Boolean ->
                    if (isTokenInvalid && backResource != null) {
                        runDelayed {
                            imageView.setImageDrawable(backResource)
                        }
                        mNoImageCache.remove(sceneItem)
                    }
                }
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "loadImageAgain ${e.localizedMessage}")
        }
    }

    /**
     * Reuses a trimmed entry for the key when there is one, giving it the new percent, so its
     * animation state carries over; otherwise it builds a new entry.
     */
    private fun createThumbData(sceneData: SceneLabelData, percent: Float): SceneThumbData {
        val key = sceneData.key
        val thumbData = if (mRemoveMap.containsKey(key)) {
            mRemoveMap[key]!!.apply {
                this.percent = percent
            }.also {
                mRemoveMap.remove(key)
            }
        } else {
            SceneThumbData(key, percent)
        }
        return thumbData
    }

    /**
     * Makes the row end at the scene at index. Items before it are forced to percent 1, and
     * anything after it is moved to mRemoveMap.
     */
    private fun handleThumbData(index: Int, percent: Float) {
        if (index < 0 || index > mSceneList.size) return
        var selectThumbData = createThumbData(mSceneList[index], percent)
        // contains and indexOf depend on how SceneThumbData defines equality.
        val exist = mThumbList.contains(selectThumbData)
        if (!exist) {
            mThumbList.add(selectThumbData)
            // If adding the entry does not leave it at position index, the row is rebuilt from
            // scene 0 with the earlier scenes fully shown.
            if (mThumbList.size != index + 1) {
                mThumbList.clear()
                for (i in 0 until index) {
                    mThumbList.add(createThumbData(mSceneList[i], 1.0f))
                }
                mThumbList.add(selectThumbData)
            }
        } else {
            val thumbIndex = mThumbList.indexOf(selectThumbData)
            selectThumbData = mThumbList[thumbIndex].apply {
                this.percent = percent
            }
        }
        val thumbIndex = mThumbList.indexOf(selectThumbData)
        for (i in 0 until thumbIndex) {
            mThumbList[i].percent = 1.0f
        }
        // The range is fixed when the loop starts and each pass removes the last entry: with 5
        // entries and the selected one at 1, three passes leave 2 entries.
        for (i in thumbIndex + 1 until mThumbList.size) {
            val removeThumbData = mThumbList.removeAt(mThumbList.size - 1)
            mRemoveMap[removeThumbData.key] = removeThumbData
        }
    }

    /**
     * Used once the scroll has passed the last scene. The row gets every scene at percent 1,
     * rebuilt only when its length differs from the scene list.
     */
    private fun postHandle() {
        DebugLog.d(TAG, "postHandle...")
        if (mSceneList.size != mThumbList.size) {
            mThumbList.clear()
            for (i in 0 until mSceneList.size) {
                val thumbData = createThumbData(mSceneList[i], 1.0f)
                mThumbList.add(thumbData)
            }
        } else {
            for (i in 0 until mThumbList.size) {
                mThumbList[i].percent = 1.0f
            }
        }
    }

    /**
     * Clips the panel to a rectangle inset horizontally on both sides by twice the rounded divider
     * dimension: a value of 1.5 rounds to 2, giving a 4-pixel inset.
     */
    private fun setOutlineEnable() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                val width = App.sContext.resources.getDimension(R.dimen.divider_background_height)
                val roundInt = width.roundToInt() * 2
                DebugLog.d(TAG, "getOutline bias $roundInt")
                if (view == null) return
                outline?.setRect(roundInt, 0, view.measuredWidth - roundInt, view.measuredHeight)
            }
        }
        clipToOutline = true
    }

    /**
     * Applies one clamped alpha to every cached view, including views not in the current row.
     */
    private fun setThumbImageAlpha(alpha: Float) {
        mImageViewCache.keys.forEach { key ->
            run {
                mImageViewCache[key]?.apply {
                    this.alpha = alpha.coerceIn(0.0f, 1.0f)
                }
            }
        }
    }

    private fun setThumbImageScale(scale: Float) {
        mImageViewCache.keys.forEach { key ->
            run {
                mImageViewCache[key]?.apply {
                    scaleX = scale.coerceIn(0.0f, 1.0f)
                }
                mImageViewCache[key]?.apply {
                    scaleY = scale.coerceIn(0.0f, 1.0f)
                }
            }
        }
    }

    /**
     * Moves the row's views off-screen, empties the row, hides and unscales every cached view, and
     * makes the whole panel transparent. Entries in mRemoveMap and running animators are left
     * untouched.
     */
    fun onReset() {
        DebugLog.d(TAG, "onPanelClose")
        val thumbHeight = resources.getDimension(R.dimen.scene_thumb_image_height)
        mThumbList.forEach { item ->
            mImageViewCache[item.key]?.layout(
                -thumbHeight.toInt(),
                -thumbHeight.toInt(),
                0,
                0
            )
        }
        mThumbList.clear()
        setThumbImageAlpha(0.0f)
        setThumbImageScale(1.0f)
        alpha = 0.0f
    }

    /**
     * Entry point for each scroll step of the scene list. index is the scene at the scroll edge,
     * or the list size once past the end, and percent is how much of it is shown. The title
     * callback gets true when scrolling up away from the top and false when scrolling down at the
     * top.
     */
    fun onSceneListScrolled(
        index: Int,
        percent: Float,
        scrollDirection: ScrollDirection,
        isTop: Boolean,
        titleAnimateCallback: (collapse: Boolean, index: Int, percent: Float) -> Unit
    ) {
        DebugLog.d(
            TAG,
            "onSceneListScrolled index $index percent $percent direction $scrollDirection isTop $isTop"
        )
        // A NONE direction or an index outside 0 to size changes nothing; an empty scene list only
        // empties the row.
        if (index < 0 || index > mSceneList.size || scrollDirection == ScrollDirection.NONE) return
        if (mSceneList.size == 0) {
            mThumbList.clear()
            return
        }
        mIndex = index
        loadImageAgain()
        if (index == mSceneList.size) {
            postHandle()
        } else {
            handleThumbData(index, percent)
        }
        if (!isTop && scrollDirection == ScrollDirection.UP) {
            titleAnimateCallback(true, index, percent)
        }
        if (isTop && scrollDirection == ScrollDirection.DOWN) {
            titleAnimateCallback(false, index, percent)
        }
        // Starts animations from the row just rebuilt, then schedules a recheck for any item
        // skipped because it was still animating.
        doAnimate(scrollDirection)
        checkAnimationDelay()
        DebugLog.d(
            TAG,
            "layout before ${mThumbList.map(SceneThumbData::key)}"
        )
        layoutThumbItem()
    }

    /**
     * Shows every scene as a fully opaque, full-size thumbnail at once, without animation.
     */
    fun collapse2Top() {
        postHandle()
        setThumbImageAlpha(1.0f)
        setThumbImageScale(1.0f)
        DebugLog.d(
            TAG,
            "layout before ${mThumbList.map(SceneThumbData::key)}"
        )
        layoutThumbItem()
    }

    fun onAlphaChange(
        alpha: Float,
        currentPosition: Float,
        preRevealDistance: Float
    ) {
        // Lowers the given alpha by the distance between currentPosition and alpha times
        // preRevealDistance: 0.8 - |0.6 - 0.8| * 2 = 0.4, then clamps to 0 to 1.
        val localAlpha = alpha - Math.abs(currentPosition - alpha) * preRevealDistance
        this.alpha = localAlpha.coerceIn(0.0f, 1.0f)
    }

    /**
     * Children are positioned only by layoutThumbItem, so a normal layout pass leaves them where
     * they are.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        DebugLog.d(TAG, "onLayout...")
    }
}
