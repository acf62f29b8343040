/*
 * Draws a rounded, outlined bar that sits against a screen edge, and animates it between a
 * half-hidden collapsed state, a wider expanded state used while dragging, and a fully hidden
 * state. Horizontal placement has two layers: mInnerTranslationX shifts the drawing inside the
 * view, while get/setCustomLocationX and setCustomLocationY move the view itself. Expand, collapse
 * and side changes all reuse the object from getCommonAnimator, and appear and disappear reuse the
 * one from getCommonPressAnimator. Each start strips that animator's listeners before cancelling
 * it, so an interrupted run never executes its end block. A long press starts a drag that expands
 * the bar, finger moves reposition it, and lifting the finger collapses it and notifies the bound
 * data handler.
 */
package com.oplus.view.floatbar

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import androidx.core.animation.addListener
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.utils.HandlerUtil
import com.oplus.view.base.BaseView
import com.oplus.view.base.TouchHandler
import com.oplus.view.interfaces.IFloatBarViewDataHandler
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.getCommonPressAnimator
import com.oplus.view.utils.getCustomLocationX
import com.oplus.view.utils.setCommonAnimator
import com.oplus.view.utils.setCommonPressAnimator
import com.oplus.view.utils.setCustomLocationX
import com.oplus.view.utils.setCustomLocationY

class FloatBarView : BaseView<FloatBarView.FloatBarViewHandler> {
    companion object {
        private const val TAG = "FloatBarView"
        /**
         * Vertical drag bounds, recomputed at every drag start in onPreScrollLongPress and shared
         * by all instances; scrollLongPress clamps the bar's top to this range.
         */
        private var TOP_LIMIT = 0f
        private var BOTTOM_LIMIT = 0f

        private const val EXPAND_DURATION = 320L
        private const val COLLAPSE_DURATION = 240L
        private const val APPEAR_DURATION = 320L
        private const val DISAPPEAR_DURATION = 200L
        private const val CHANGE_SIDE_DURATION = 200L

        private val EXPAND_INTERPOLATOR = PathInterpolator(0.1f, 0f, 0.2f, 1f)
        private val COLLAPSE_INTERPOLATOR = PathInterpolator(0.2f, 0f, 0.2f, 1f)
        private val APPEAR_INTERPOLATOR = PathInterpolator(0.2f, 0f, 0.1f, 1f)
        private val DISAPPEAR_INTERPOLATOR = PathInterpolator(0.2f, 0f, 0.1f, 1f)
        private val CHANGE_SIDE_INTERPOLATOR = PathInterpolator(0.2f, 0f, 0.1f, 1f)
        private val CHANGE_ALPHA_INTERPOLATOR = PathInterpolator(0f, 0f, 0.1f, 1f)

        /**
         * Read once when the companion object initializes, so later resource changes are not
         * picked up.
         */
        val STROKE_WIDTH = ResourceUtil.getDimension(R.dimen.coloros_ep_floatbar_stroke_width).toFloat()
        val FILL_COLOR = ResourceUtil.getColor(R.color.coloros_ep_float_bar_fill)
        val STROKE_COLOR = ResourceUtil.getColor(R.color.coloros_ep_float_bar_stroke)
        /**
         * Fill used instead of FILL_COLOR when updateFloatBarColor is called with true.
         */
        val SCENE_COLOR = Color.parseColor("#FF7669F0")

        val mHeight: Int = ResourceUtil.getDimension(R.dimen.coloros_ep_floatbar_height)
    }

    /**
     * Collapsed width; mMaxWidth is the width the layout params grow to during a drag.
     */
    val mWidth: Int = ResourceUtil.getDimension(R.dimen.coloros_ep_floatbar_width)
    val mMaxWidth: Int = ResourceUtil.getDimension(R.dimen.coloros_ep_floatbar_max_width)

    private var mRectF = RectF()
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Owner-supplied hooks. canDrag gates drag start, the argument-less expand and collapse take
     * their side from onExpanding and onCollapse, and a negative result from onScrollChangeSide
     * means no horizontal move.
     */
    var canDrag: () -> Boolean = { false }
    var onExpanding: () -> Boolean = { false }
    var onExpanded: () -> Unit = {}
    var changeMainViewVisible: (visible: Boolean) -> Unit = {}
    var getIsLeftSide: () -> Boolean = { false }
    var onCollapse: () -> Boolean = { false }
    var onScrollChangeSide: (y: Float, x: Float) -> Float = { _: Float, _: Float -> 0f }
    var onReleasePressComplete: () -> Unit = {}

    /**
     * Alpha of the view when collapsed and of the outline stroke; mHighLightAlpha is applied once
     * expanded.
     */
    var mUserAlpha = 0.8f
    var mHighLightAlpha = 0.95f

    var mTouchable = true
    var mFillColor = FILL_COLOR
    /**
     * Shift of the drawn bar inside the view: 0 when expanded, -mWidth/2 or +mWidth/2 when
     * half-hidden at the left or right edge, and a full ±mWidth after disappear.
     */
    var mInnerTranslationX = 0f
    var mInnerTranslationY = 0f
    var mIsExpand = false

    /**
     * Fallback posted by appear that forces the final position if the animation has not reached it
     * by APPEAR_DURATION.
     */
    var doLastRunnable: Runnable? = null

    private var mDataBinder: IFloatBarViewDataHandler? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        clipToOutline = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only an exact spec overrides the bar's own size
        setMeasuredDimension(
            if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY)
                View.MeasureSpec.getSize(widthMeasureSpec) else mWidth,
            if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY)
                View.MeasureSpec.getSize(heightMeasureSpec) else mHeight
        )
    }

    /**
     * Clears the canvas, then draws fill and outline at the inner translation so the bar can slide
     * partly out of its own bounds.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(mInnerTranslationX, mInnerTranslationY)
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
        // Half the width inside the stroke, giving fully rounded ends; width 40 and stroke 2 gives
        // radius 18.
        val bgRadius: Float = (width.toFloat() - STROKE_WIDTH * 2) / 2.0f
        val bgRectF = mRectF
        bgRectF.set(STROKE_WIDTH, STROKE_WIDTH,
            measuredWidth.toFloat() - STROKE_WIDTH, measuredHeight.toFloat() - STROKE_WIDTH)
        mPaint.apply {
            style = Paint.Style.FILL
            color = mFillColor
        }
        canvas.drawRoundRect(bgRectF, bgRadius, bgRadius, mPaint)
        mPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = STROKE_WIDTH
            color = STROKE_COLOR
            // Must follow the color assignment, since setting color also resets the paint's alpha.
            alpha = (mUserAlpha * 255).toInt()
        }
        canvas.drawRoundRect(bgRectF, bgRadius, bgRadius, mPaint)
        canvas.restore()
    }

    /**
     * Redraws only when the fill actually changes.
     */
    fun updateFloatBarColor(isScene: Boolean) {
        val originColor = mFillColor
        mFillColor = if (isScene) SCENE_COLOR else FILL_COLOR
        if (mFillColor != originColor) {
            invalidate()
        }
    }

    /**
     * The default argument calls onExpanding, so the hook runs on every argument-less expand.
     * Width, inner translation and view x animate together toward the expanded position flush with
     * the chosen edge.
     */
    fun expand(isLeftSide: Boolean = onExpanding()) {
        val animator = getCommonAnimator()!!.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            setIntValues(measuredWidth, mMaxWidth)
            interpolator = EXPAND_INTERPOLATOR
        }
        val originLocationX = mInnerTranslationX
        val innerTransXAnim = 0f - originLocationX

        // Right-side target keeps the wider bar on screen, e.g. screen width 1080 and mMaxWidth
        // 200 give x = 880.
        val endLocationX = (if (isLeftSide) 0 else WindowUtil.getScreenSize().first - mMaxWidth)
        val originCustomLocationX = getCustomLocationX()
        val transXAnim = endLocationX - originCustomLocationX

        animator.addUpdateListener {
            mInnerTranslationX = originLocationX + innerTransXAnim * it.animatedFraction
            setCustomLocationX((originCustomLocationX + transXAnim * it.animatedFraction).toInt())
            this.apply {
                layoutParams = layoutParams.apply {
                    width = it.animatedValue as Int
                }
            }
        }

        // Runs on both end and cancel, so final values are applied even when interrupted, and
        // mIsExpand is set only here.
        val doLast: (Animator) -> Unit = {
            setCustomLocationX(endLocationX)
            mInnerTranslationX = 0f
            alpha = mHighLightAlpha
            this.apply {
                layoutParams = layoutParams.apply {
                    width = mMaxWidth
                }
            }
            setCommonAnimator(null)
            onExpanded()
            mIsExpand = true
        }

        animator.addListener(onEnd = doLast, onCancel = doLast)

        animator.duration = EXPAND_DURATION
        animator.start()
    }

    /**
     * Reverses expand and fades alpha from mHighLightAlpha to mUserAlpha. The default argument
     * asks onCollapse for the side.
     */
    private fun collapse(isLeftSide: Boolean = onCollapse()) {
        val animator = getCommonAnimator()!!.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            setIntValues(measuredWidth, mWidth)
            interpolator = COLLAPSE_INTERPOLATOR
        }

        val originAlpha = mHighLightAlpha
        val endAlphaAnim = mUserAlpha

        val originLocationX = mInnerTranslationX
        // Ends half-hidden at the edge, e.g. mWidth 40 on the left gives -20.
        val endLocationX = (if (isLeftSide) -mWidth else mWidth) / 2.0f
        val innerTransXAnim = endLocationX - originLocationX

        val endCustomLocationX = (if (isLeftSide) 0 else WindowUtil.getScreenSize().first - mWidth)
        val originCustomLocationX = getCustomLocationX()
        val transXAnim = endCustomLocationX - originCustomLocationX

        animator.addUpdateListener {
            mInnerTranslationX = originLocationX + innerTransXAnim * it.animatedFraction
            setCustomLocationX((originCustomLocationX + transXAnim * it.animatedFraction).toInt())
            alpha = originAlpha + (endAlphaAnim - originAlpha) * it.animatedFraction
            this.apply {
                layoutParams = layoutParams.apply {
                    width = it.animatedValue as Int
                }
            }
        }

        // Also calls onReleasePressComplete before clearing the shared animator and clearing
        // mIsExpand.
        val doLast: (Animator) -> Unit = {
            setCustomLocationX(endCustomLocationX)
            mInnerTranslationX = endLocationX
            alpha = endAlphaAnim
            this.apply {
                layoutParams = layoutParams.apply {
                    width = mWidth
                }
            }
            onReleasePressComplete()
            setCommonAnimator(null)
            mIsExpand = false
        }

        animator.addListener(onEnd = doLast, onCancel = doLast)

        animator.duration = COLLAPSE_DURATION
        animator.start()
    }

    /**
     * Jumps straight to the half-visible position with no animation.
     */
    fun setFloatbarLocationVisible() {
        mInnerTranslationX = (if (getIsLeftSide()) -mWidth else mWidth) / 2.0f + 0.0f
        invalidate()
    }

    /**
     * Slides the bar from its current inner translation to the half-visible position and shows the
     * main view at the start as well as the end.
     */
    fun appear(isLeftSide: Boolean = getIsLeftSide()) {
        val originLocationX = mInnerTranslationX
        val endLocationX = (if (isLeftSide) -mWidth else mWidth) / 2.0f + 0.0f
        // Drops any fallback from an earlier call so only the newest target can be forced.
        doLastRunnable?.let {
            HandlerUtil.getMainHandler().removeCallbacks(it)
        }
        doLastRunnable =  Runnable {
            // Acts only if the animator has not already reached the target.
            if (mInnerTranslationX != endLocationX) {
                changeMainViewVisible(true)
                mInnerTranslationX = endLocationX
                invalidate()
                setCommonPressAnimator(null)
            }
        }
        val animator = getCommonPressAnimator()!!.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            setFloatValues(originLocationX, endLocationX)
        }
        animator.addUpdateListener {
            mInnerTranslationX = it.animatedValue as Float
            invalidate()
        }

        changeMainViewVisible(true)
        val doLast: (Animator) -> Unit = {
            changeMainViewVisible(true)
            mInnerTranslationX = endLocationX
            invalidate()
            setCommonPressAnimator(null)
        }
        animator.addListener(onEnd = doLast, onCancel = doLast)

        animator.interpolator = APPEAR_INTERPOLATOR
        animator.duration = APPEAR_DURATION
        animator.start()
        // Posted after start with the same delay as the animation length.
        doLastRunnable?.let {
            HandlerUtil.getMainHandler().postDelayed(it, APPEAR_DURATION)
        }
    }

    fun releaseAppearRunnable() {
        doLastRunnable?.let {
            HandlerUtil.getMainHandler().removeCallbacks(it)
            doLastRunnable = null
        }
    }

    /**
     * Slides the bar a full width out toward the edge. The pending appear fallback is removed
     * first so it cannot snap the bar back.
     */
    fun disappear(isLeftSide: Boolean = getIsLeftSide()) {
        releaseAppearRunnable()
        val originLocationX = mInnerTranslationX
        val endLocationX = (if (isLeftSide) -mWidth else mWidth).toFloat()
        val animator = getCommonPressAnimator()!!.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            setFloatValues(originLocationX, endLocationX)
        }
        animator.addUpdateListener {
            mInnerTranslationX = it.animatedValue as Float
            invalidate()
        }
        val doLast: (Animator) -> Unit = {
            mInnerTranslationX = endLocationX
            invalidate()
            setCommonPressAnimator(null)
        }
        animator.addListener(onEnd = doLast, onCancel = doLast)

        animator.interpolator = DISAPPEAR_INTERPOLATOR
        animator.duration = DISAPPEAR_DURATION
        animator.start()
    }

    // -------------------------------------move--------------------------------------------
    inner class FloatBarViewHandler : TouchHandler {
        /**
         * Routes touch events through a gesture detector and tracks whether a long-press drag is
         * active.
         */
        private var gestureDetector: GestureDetector = getNewGestureDetector()
        private var isDragging = false

        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            try {
                gestureDetector.onTouchEvent(ev)
            } catch (e: Exception) {
                // An exception from the detector is logged and the event is reported as consumed,
                // skipping the base dispatch.
                DebugLog.e(TAG, "dispatchTouchEvent: event:" + ev.action + " exception:" + e.message)
                return true
            }

            return super.dispatchTouchEvent(ev)
        }

        override fun onDown(event: MotionEvent): Boolean {
            return super.onDown(event)
        }

        override fun onUp(event: MotionEvent) {

            // Only a drag started by onLongPress collapses the bar on lift.
            if (isDragging) {
                releaseScrollLongPress()
                isDragging = false
            }
            super.onUp(event)
        }

        override fun onMove(event: MotionEvent) {

            // Moves are ignored until expand has finished and set mIsExpand.
            if (isDragging && mIsExpand) {
                scrollLongPress(event)
            }
            super.onMove(event)
        }

        override fun onLongPress(event: MotionEvent) {
            super.onLongPress(event)
            DebugLog.d(TAG, "onLongPress Touchable=$mTouchable")
            // Drag starts only when the bar is touchable and the owner's canDrag allows it.
            if (mTouchable && canDrag()) {
                isDragging = true
                onPreScrollLongPress()
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Consumes every event so the view always keeps receiving the gesture.
            return true
        }

    }

    /**
     * Notifies the binder, computes the vertical bounds from the current screen height, vibrates
     * and expands. For height 2400, TOP_LIMIT = 312 and BOTTOM_LIMIT = 2088 - mHeight.
     */
    private fun onPreScrollLongPress() {
        if (mDataBinder != null) {
            mDataBinder!!.onFloatBarStartDrag()
        }
        TOP_LIMIT = WindowUtil.getScreenHeight() * 0.13f
        BOTTOM_LIMIT = WindowUtil.getScreenHeight() - TOP_LIMIT - mHeight
        ResourceUtil.performVibrate()
        expand()
    }

    private fun scrollLongPress(event: MotionEvent) {
        // Centres the bar on the finger and then clamps it; rawY 100 with height 120 gives 40,
        // which is raised to TOP_LIMIT.
        val y = (event.rawY - measuredHeight / 2).coerceIn(TOP_LIMIT, BOTTOM_LIMIT)
        val x = onScrollChangeSide(y, event.rawX)
        setCustomLocationY(y.toInt())
        // Each move restarts the shared animator from the current x. The stripped listeners mean
        // the previous target is abandoned rather than snapped to.
        if (x >= 0) {
            getCommonAnimator()!!.apply {
                removeAllUpdateListeners()
                removeAllListeners()
                cancel()
                setIntValues(getCustomLocationX(), x.toInt())
                addUpdateListener {
                    setCustomLocationX(it.animatedValue as Int)
                }
                val doLast: (Animator) -> Unit = {
                    setCustomLocationX(x.toInt())
                    setCommonAnimator(null)
                }
                addListener(onEnd = doLast, onCancel = doLast)
                duration = CHANGE_SIDE_DURATION
                interpolator = CHANGE_SIDE_INTERPOLATOR
                start()
            }
        }
    }

    /**
     * Notifies the binder right after starting the collapse, so the position is reported before
     * the animation ends.
     */
    fun releaseScrollLongPress() {
        collapse()
        if (mDataBinder != null) {
            mDataBinder!!.onFloatBarPositionSet()
        }
    }

    fun setFloatBarPosition() {
        if (mDataBinder != null) {
            mDataBinder!!.onFloatBarPositionSet()
        }
    }
    // ---------------------------------------move------------------------------------------

    fun init(viewDataHandlerBinder: IFloatBarViewDataHandler) {
        // Keeps the binder for drag callbacks and applies every alpha it publishes to both the
        // view and mUserAlpha.
        this.mDataBinder = viewDataHandlerBinder
        viewDataHandlerBinder.subscribeFloatBarAlpha {
            mUserAlpha = it
            alpha = it
        }
    }

    /**
     * Places the drawing half outside the view on the given side and resets the vertical shift.
     */
    fun initInnerTranslation(isLeftSide: Boolean) {
        mInnerTranslationX = (if (isLeftSide) -mWidth else mWidth) / 2.0f
        mInnerTranslationY = 0f
    }

    /**
     * Skipped while untouchable. A fresh ValueAnimator is used each time, so it does not cancel
     * the shared animators.
     */
    fun changeAlphaAnim(startAlpha: Float, endAlpha: Float) {
        if (!mTouchable) {
            DebugLog.d(TAG, "changeAlphaAnim disTouchable")
            return
        }
        @Suppress("UNUSED_VALUE")
        var animator: ValueAnimator? = ValueAnimator()
        animator?.apply {
            setFloatValues(startAlpha, endAlpha)
            addUpdateListener {
                // Alpha is computed from the interpolated fraction rather than from animatedValue.
                alpha = startAlpha + (endAlpha - startAlpha) * it.animatedFraction
            }
            val doLast: (Animator) -> Unit = {
                alpha = endAlpha
                @Suppress("UNUSED_VALUE")
                animator = null
            }
            addListener(onEnd = doLast, onCancel = doLast)
            interpolator = CHANGE_ALPHA_INTERPOLATOR
            duration = 150L
            start()
        }
    }
}
