/*
 * Draws a rounded-rectangle side bar and slides it in and out by animating translationX between 0
 * and a hidden offset of width plus gap toward the screen edge. appear, disappear and
 * playBreatheAnim share one animator reached through getAddAnimator. Each calls
 * cancelAnyRunningAnim first, then sets values, listeners and timing and starts the animator, and
 * each end or cancel listener pins the final translationX and calls setAddAnimator(null).
 * updateFloatBarAlpha and updateFloatBarColor change the fields onDraw reads and invalidate only
 * on a real change, while updateFloatBarSize feeds mHeight into onMeasure.
 */
package com.oplus.smartsidebar.permanent.floatbar

import com.coloros.smartsidebar.R

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import app.res.ColorResources
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.smartsidebar.utils.setAddAnimator

open class FloatBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    companion object {
        private const val TAG = "FloatBarView"
        private const val RADIUS = 30f
        private const val AUTO_HIDE_ALPHA = 0.4f
        private const val DOLBY_ALPHA = 0.3f
        private const val NUM_255 = 255
        private const val BREATHE_REPEAT_COUNT = 3
        /**
         * These sizes and colors are read from resources once, when the companion object is
         * initialised, so all instances share them.
         */
        val STROKE_WIDTH = ResourceUtil.getDimensionInt(R.dimen.coloros_ep_floatbar_stroke_width).toFloat()
        val FILL_COLOR = ResourceUtil.getColorRes(ColorResources.coloros_ep_float_bar_fill)
        val STROKE_COLOR = ResourceUtil.getColorRes(ColorResources.coloros_ep_float_bar_stroke)
        val SCENE_COLOR = Color.parseColor("#007BFF")
        val mWidth = ResourceUtil.getDimensionInt(R.dimen.coloros_ep_floatbar_width)
        val mGap = ResourceUtil.getDimensionInt(R.dimen.coloros_ep_floatbar_gap)
        private const val APPEAR_DURATION = 300L
        private const val DISAPPEAR_DURATION = 200L

        /**
         * Appear and disappear use the same easing curve and differ only in duration, 300 ms
         * against 200 ms.
         */
        private val APPEAR_INTERPOLATOR = PathInterpolator(0.2f, 0f, 0.1f, 1f)
        private val DISAPPEAR_INTERPOLATOR = PathInterpolator(0.2f, 0f, 0.1f, 1f)
    }

    /**
     * Used by onMeasure whenever the height spec is not EXACTLY, and replaced through
     * updateFloatBarSize.
     */
    private var mHeight = FloatBarUtil.compatibleFloatBarHeight
    /**
     * Holds the last alpha passed in permanent mode, and is the default argument of
     * updateFloatBarAlpha.
     */
    var mUserAlpha = AUTO_HIDE_ALPHA
    /**
     * onDraw scales this to the 0..255 paint range with truncation, so 0.4 gives 102 and 0.3 gives
     * 76.
     */
    var mCurrentAlpha = AUTO_HIDE_ALPHA
    var mStrokeAlpha = AUTO_HIDE_ALPHA
    var mSaveAlpha = AUTO_HIDE_ALPHA
    /**
     * Decides which edge the bar hides toward; the default false makes the hidden offset positive,
     * to the right.
     */
    var getIsLeftSide: () -> Boolean = { false }
    var mFillColor = FILL_COLOR

    var isAnimating = false

    /**
     * onDraw reapplies color and alpha on every draw, so these starting values matter only until
     * the first draw.
     */
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = mFillColor
        alpha = (mCurrentAlpha * NUM_255).toInt()
    }
    private var mPath = Path()

    init {
        clipToOutline = false
    }

    /**
     * Swaps between the scene color and the normal fill, and redraws only when the color actually
     * changes.
     */
    private fun updateFloatBarColor(isScene: Boolean) {
        val oldColor = mFillColor
        mFillColor = if (isScene) SCENE_COLOR else FILL_COLOR
        if (mFillColor != oldColor) invalidate()
    }

    /**
     * 出现动画
     * @param immediate 是否立即完成
     * @param isLeftSide 是否左侧
     */
    fun appear(immediate: Boolean = false, isLeftSide: Boolean = getIsLeftSide()) {
        // Cancelling a running animation fires its cancel listener before the listeners are
        // removed, so translationX snaps to that animation's target. For example, an interrupted
        // disappear leaves the bar at the hidden offset, and the new appear animates from there.
        cancelAnyRunningAnim()

        val appearTx = 0f
        val currentTx = translationX

        // Comparing after the cancel means an interrupted appear already counts as shown and
        // returns without animating.
        if (currentTx == appearTx) {
            DebugLog.d(TAG, "appear return case already appear")
            return
        }

        DebugLog.d(TAG, "appear start")
        if (immediate) {
            alpha = 1f
            translationX = appearTx
            return
        }

        alpha = 1f

        // Each frame copies the animated value into translationX.
        getAddAnimator()?.setFloatValues(currentTx, appearTx)
        getAddAnimator()?.addUpdateListener { translationX = it.animatedValue as Float }

        // Runs on both end and cancel, so an interrupted appear still finishes fully shown and
        // opaque.
        val doLast = { animator: Animator ->
            translationX = appearTx
            if (alpha != 1f) {
                alpha = 1f
            }
            DebugLog.d(
                TAG,
                "end appear animation value:$currentTx $appearTx $translationX $alpha " + "visible:${(parent as? View)?.visibility}"
            )
            setAddAnimator(null)
        }

        getAddAnimator()?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) { doLast(animation) }
            override fun onAnimationCancel(animation: Animator) { doLast(animation) }
            override fun onAnimationRepeat(animation: Animator) {}
        })

        getAddAnimator()?.interpolator = APPEAR_INTERPOLATOR
        getAddAnimator()?.duration = APPEAR_DURATION
        getAddAnimator()?.start()
    }

    fun cancelAnyRunningAnim() {
        // Clears both kinds of listener so callbacks from an earlier appear, disappear or breathe
        // call cannot touch the next animation.
        getAddAnimator()!!.apply {
            if (isRunning) cancel()
            removeAllUpdateListeners()
            removeAllListeners()
        }
    }

    /**
     * 消失动画
     * @param immediate 是否立即完成
     * @param isLeftSide 是否左侧
     * @param endCallBack 结束回调
     */
    fun disappear(
        immediate: Boolean = false,
        isLeftSide: Boolean = getIsLeftSide(),
        endCallBack: (() -> Unit)? = null
    ) {
        cancelAnyRunningAnim()

        // With a width of 12 and a gap of 4, the hidden offset is 16 on the right side and -16 on
        // the left, which moves the bar fully past its own width.
        val hideTx = if (isLeftSide) -mWidth.toFloat() - mGap else mWidth.toFloat() + mGap
        val currentTx = translationX

        if (currentTx == hideTx) {
            DebugLog.d(TAG, "disappear return case already disappear")
            return
        }

        DebugLog.d(TAG, "disappear start")

        if (immediate) {
            // The immediate path leaves alpha at 0, while the animated path below ends with alpha
            // 1.
            alpha = 0f
            translationX = hideTx
            return
        }

        alpha = 1f
        getAddAnimator()?.setFloatValues(currentTx, hideTx)
        getAddAnimator()?.addUpdateListener { translationX = it.animatedValue as Float }

        // Only a natural end invokes endCallBack; doCancel below pins the same position but skips
        // the callback.
        val doEnd = { _: Animator ->
            DebugLog.d(TAG, "disappear end :$hideTx")
            translationX = hideTx
            if (alpha != 1f) alpha = 1f
            endCallBack?.invoke()
            setAddAnimator(null)
        }

        val doCancel = { _: Animator ->
            DebugLog.d(TAG, "disappear cancel")
            translationX = hideTx
            if (alpha != 1f) alpha = 1f
            setAddAnimator(null)
        }

        getAddAnimator()?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) { doEnd(animation) }
            override fun onAnimationCancel(animation: Animator) { doCancel(animation) }
            override fun onAnimationRepeat(animation: Animator) {}
        })

        getAddAnimator()?.interpolator = DISAPPEAR_INTERPOLATOR
        getAddAnimator()?.duration = DISAPPEAR_DURATION
        getAddAnimator()?.start()
    }

    fun getPanelToBarMaskColor(): Int {
        return ResourceUtil.getColorRes(ColorResources.coloros_ep_panel_to_bar_mask_color)
    }

    open fun initInnerTranslation() {
        // Places the bar at the same hidden offset that disappear animates to.
        translationX = if (getIsLeftSide()) -mWidth.toFloat() - mGap else mWidth.toFloat() + mGap
        DebugLog.d(TAG, "$this initInnerTranslation translationX :$translationX, ${getIsLeftSide()}")
    }

    override fun onDraw(canvas: Canvas) {
        mPaint.apply {
            // Setting color also replaces the paint's alpha, so alpha has to be applied after it.
            color = mFillColor
            alpha = (mCurrentAlpha * NUM_255).toInt()
        }
        // Fills the whole canvas with corners of 30 pixels, reusing one Path object across draws.
        val rect = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        mPath.reset()
        mPath.addRoundRect(rect, RADIUS, RADIUS, Path.Direction.CW)
        canvas.drawPath(mPath, mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An EXACTLY spec is honoured; for AT_MOST and UNSPECIFIED the bar reports its own width
        // and mHeight.
        val widthSize = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) MeasureSpec.getSize(widthMeasureSpec) else mWidth
        val heightSize = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) MeasureSpec.getSize(heightMeasureSpec) else mHeight
        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * 播放呼吸动画
     */
    fun playBreatheAnim() {
        cancelAnyRunningAnim()

        // 日志记录初始状态
        DebugLog.d(
            TAG, "playBreatheAnim start,translationX:$translationX " + "alpha:$alpha visible:" + (parent as? View)?.visibility
        )

        // make sure the parent container is visible
        if ((parent as? View)?.visibility != View.VISIBLE) {
            (parent as? View)?.visibility = View.VISIBLE
        }

        val currentTx = translationX
        val appearTx = 0f
        val hideTx = if (getIsLeftSide()) -mWidth.toFloat() - mGap else mWidth.toFloat() + mGap
        // When the bar is shown at 0 it pulses out to the hidden offset, otherwise it pulses in
        // from its current position.
        val shouldAppear = (currentTx == appearTx)
        val startTx = if (shouldAppear) currentTx else translationX
        val endTx = if (shouldAppear) hideTx else appearTx
        // With REVERSE, repeatCount n gives n+1 passes. Starting shown, 3 repeats run
        // 0→hide→0→hide→0; starting elsewhere, 2 repeats run tx→0→tx→0. Both end at 0, taking 1200
        // ms or 900 ms at 300 ms per pass.
        val repeatCount = if (shouldAppear) BREATHE_REPEAT_COUNT else BREATHE_REPEAT_COUNT - 1
        getAddAnimator()?.setFloatValues(startTx, endTx)
        getAddAnimator()?.repeatMode = ValueAnimator.REVERSE
        getAddAnimator()?.repeatCount = repeatCount
        getAddAnimator()?.addUpdateListener { translationX = it.animatedValue as Float }

        // Makes the bar opaque and tints it with the scene color while it pulses.
        val doStart = { _: Animator ->
            alpha = 1f
            updateFloatBarColor(true)
        }

        // Runs on end and cancel alike, restoring the normal fill and pinning the bar at the shown
        // position.
        val doLast = { _: Animator ->
            translationX = appearTx
            updateFloatBarColor(false)

            // 日志记录结束状态
            DebugLog.d(
                TAG, "playBreatheAnim end,translationX:$translationX " + "alpha:$alpha visible:" + (parent as? View)?.visibility
            )

            if ((parent as? View)?.visibility != View.VISIBLE) {
                (parent as? View)?.visibility = View.VISIBLE
            }

            setAddAnimator(null)
        }

        getAddAnimator()?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) { doStart(animation) }
            override fun onAnimationEnd(animation: Animator) { doLast(animation) }
            override fun onAnimationCancel(animation: Animator) { doLast(animation) }
            override fun onAnimationRepeat(animation: Animator) {}
        })

        getAddAnimator()?.duration = APPEAR_DURATION
        getAddAnimator()?.start()
    }

    fun updateFloatBarAlpha(permanent: Boolean, userAlpha: Float = mUserAlpha) {
        // The feature check must pass and the settings mode must read 1 for DOLBY_ALPHA to apply,
        // and that case wins over permanent.
        val isDolby = CommonFeatureOption.isFeatureSupportDolby() && CalvoVoSettingsValueProxy.getDolbyMode(App.sContext) == 1
        val alpha = when {
            isDolby -> DOLBY_ALPHA
            // In permanent mode the given alpha is stored as the user alpha even when
            // mCurrentAlpha stays the same; any other mode falls back to 0.4.
            permanent -> { mUserAlpha = userAlpha; mStrokeAlpha = userAlpha; userAlpha }
            else -> AUTO_HIDE_ALPHA
        }
        // Redraws only on a change, and keeps the stroke and saved alpha in step with the drawn
        // one.
        if (mCurrentAlpha != alpha) {
            mCurrentAlpha = alpha
            mStrokeAlpha = alpha
            mSaveAlpha = alpha
            invalidate()
        }
        DebugLog.d(TAG, "updateFloatBarAlpha mCurrentAlpha = $mCurrentAlpha ,mUserAlpha = $userAlpha permanent = $permanent ,dolbyMode =$isDolby")
    }

    fun updateFloatBarSize(height: Int) {
        DebugLog.d(TAG, "size == $height")
        mHeight = height
        // Because both specs are AT_MOST, onMeasure ignores the limits and reports mWidth and the
        // new mHeight.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.AT_MOST))
        invalidate()
    }
}
