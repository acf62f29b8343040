/*
 * Drives live resizing of a UserPanelView's width from horizontal touch drags, and switches
 * between single-column and dual-column layouts when a drag passes a threshold.
 * onControllerTouchEvent takes the event stream. ACTION_DOWN records the start point and current
 * size. Each ACTION_MOVE damps the finger offset and feeds it to a finger spring whose value lands
 * in mSpringDeltaX, then applies the resulting clamped width to the panel. Crossing the threshold
 * fires reArrangeCallback and springs the width to the other layout, while ACTION_UP or
 * ACTION_CANCEL springs back to a target width. The spring listeners and the touch handler share
 * isResizeAnimRunning and isReverseAnimRunning so that springs do not overlap.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import com.coloros.smartsidebar.R

import android.graphics.Point
import android.os.SystemClock
import android.view.MotionEvent
import android.view.VelocityTracker
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.FloatValueHolder
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.utils.ResourceUtil
import physics.PhysicsSpringAnimation
import physics.PhysicsSpringForce
import kotlin.math.abs

class ResizeFrameManager {
    private var isDualColumn = false

    /**
     * True from the moment a layout switch starts until its spring set ends; while it is true,
     * moves only rebase the drag origin, and ACTION_UP skips the spring back.
     */
    var isResizeAnimRunning = false
    private var mCurrentHeight = 0

    private var mCurrentWidth = 0
    private var mDeltaX = 0
    private var mDeltaXIncrement = 0

    private var mDeltaY = 0
    private var mDeltaYIncrement = 0
    private var mDownTime: Long = 0

    var isReverseAnimRunning = false
    /**
     * Invoked with true when a drag switches to dual column and with false when it switches back,
     * before the width spring starts.
     */
    var reArrangeCallback: ((Boolean) -> Unit)? = null
    var reSizeCallback: ((Int, Int) -> Unit)? = null
    private var mIsChangedOver = false
    private var mLastHeight = 0

    private var mLastWidth = 0

    private var mMaxHSpan = 0
    private var mMaxVSpan = 0
    /**
     * Clamp for widths produced by a drag; init sets it to run RESIZE_WIDTH_THRESHOLD beyond both
     * layout widths.
     */
    private val mWidthRange = IntRange()
    private val mHeightRange = IntRange()
    /**
     * Holds the two layout widths; changePanelWidth is told whether a width lies inside it, and
     * ACTION_UP springs back to mTargetWidthRange.coerceNearest(mLastWidth).
     */
    private val mTargetWidthRange = IntRange()
    private val mHandlePoint = Point()
    private var mBottomTouchRegionAdjustment = 0

    private var mMinHSpan = 0
    private var mMinVSpan = 0
    private var mResizeSpringAnimSet: SpringAnimationSet? = null

    private var mReverseSpringAnimSet: SpringAnimationSet? = null

    /**
     * Latest value of the X finger spring, written by its update listener; moves read this instead
     * of the raw offset, so the width trails the finger.
     */
    private var mSpringDeltaX = 0f

    private var mSpringDeltaY = 0f

    private var mTopTouchRegionAdjustment = 0

    private var mVelocityTracker: VelocityTracker? = null

    private var mXDown = 0f

    private var mYDown = 0f

    private var mFingerXSpringAnim: PhysicsSpringAnimation? = null
    private var mFingerYSpringAnim: PhysicsSpringAnimation? = null

    init {
        val xSpringForce =
            PhysicsSpringForce().setBounce(FINGER_SPRING_BOUNCE).setResponse(
                FINGER_SPRING_RESPONSE
            )
        val ySpringForce =
            PhysicsSpringForce().setBounce(FINGER_SPRING_BOUNCE).setResponse(
                FINGER_SPRING_RESPONSE
            )
        // The springs drive a plain FloatValueHolder, so their only effect is the value their
        // listeners copy into mSpringDeltaX and mSpringDeltaY.
        mFingerXSpringAnim = PhysicsSpringAnimation(FloatValueHolder()).setSpring(xSpringForce).setStartValue(0F)
        mFingerXSpringAnim?.addUpdateListener { _, value, _ -> mSpringDeltaX = value }
        mFingerYSpringAnim = PhysicsSpringAnimation(FloatValueHolder()).setSpring(ySpringForce).setStartValue(0F)
        mFingerYSpringAnim?.addUpdateListener { _, value, _ -> mSpringDeltaY = value }
        // Sets the drag range from the width passed false minus RESIZE_WIDTH_THRESHOLD to the
        // width passed true plus it, so a drag can overshoot either layout by that amount before
        // clamping.
        mWidthRange[
                MainPanelSizeHelper.getUserPanelWidth(false) - RESIZE_WIDTH_THRESHOLD
        ] = MainPanelSizeHelper.getUserPanelWidth(true) + RESIZE_WIDTH_THRESHOLD
        mTargetWidthRange[
                MainPanelSizeHelper.getUserPanelWidth(false)
        ] = MainPanelSizeHelper.getUserPanelWidth(true)
    }

    /**
     * Springs the panel width from mCurrentWidth to finalWidth through widthProperty, replacing
     * mResizeSpringAnimSet; onAnimEnd clears isResizeAnimRunning, which lets drag moves resize
     * again.
     */
    private fun activeResizeFrameAnim(
        userPanelView: UserPanelView,
        finalWidth: Int
    ) {
        val widthSpringAnim =
            createResizeAnim(
                userPanelView,
                RESIZE_SIZE_SPRING_BOUNCE,
                RESIZE_SIZE_SPRING_RESPONSE,
                mCurrentWidth.toFloat(),
                finalWidth.toFloat(),
                widthProperty
            )

        mResizeSpringAnimSet = SpringAnimationSet()
        mResizeSpringAnimSet!!.addAnimationWithTag(widthSpringAnim, "reverseWidthSpring")
        mResizeSpringAnimSet?.addAnimListener(
            object : SpringAnimationSet.AnimListener {
                override fun onAnimEnd() {
                    DebugLog.d(
                        TAG,
                        "mReverseSpringAnimSet onAnimEnd"
                    )
                    isResizeAnimRunning = false
                }

                override fun onAnimStart() {
                    isResizeAnimRunning = true
                    DebugLog.d(
                        TAG,
                        "mReverseSpringAnimSet onAnimStart"
                    )
                }
            }
        )
        mResizeSpringAnimSet?.startAnimations()
    }

    /**
     * Springs the width back to finalWidth with zero bounce after the finger lifts. Example:
     * startWidth 320, finalWidth 300 and a frame value of 310 give (310-300)/(320-300) = 0.5 for
     * the preview.
     */
    private fun activeReverseToFrameAnim(
        hostView: UserPanelView,
        finalWidth: Int
    ) {
        // Captured before the spring starts, because widthProperty overwrites mCurrentWidth on
        // every frame.
        val startWidth = mCurrentWidth
        val widthSpringAnim =
            createResizeAnim(
                hostView,
                REVERSE_SPRING_BOUNCE,
                REVERSE_SPRING_RESPONSE,
                mCurrentWidth.toFloat(),
                finalWidth.toFloat(),
                widthProperty
            )
        // The preview gets the share of the width change still left, 1 at the start and 0 at the
        // target. Guards the division when the animation starts at its target width.
        widthSpringAnim.addUpdateListener { _, value, _ ->
            if (startWidth == finalWidth) {
                hostView.reversePreviewWithTouch(0F)
            } else hostView.reversePreviewWithTouch((value - finalWidth) / (startWidth - finalWidth))
        }

        mReverseSpringAnimSet = SpringAnimationSet()
        mReverseSpringAnimSet!!.addAnimationWithTag(widthSpringAnim, "reverseWidthSpring")
        mReverseSpringAnimSet?.addAnimListener(
            object : SpringAnimationSet.AnimListener {
                override fun onAnimEnd() {
                    DebugLog.d(
                        TAG,
                        "mReverseSpringAnimSet onAnimEnd"
                    )
                    isReverseAnimRunning = false
                }

                override fun onAnimStart() {
                    isReverseAnimRunning = true
                    DebugLog.d(
                        TAG,
                        "mReverseSpringAnimSet onAnimStart"
                    )
                }
            }
        )
        mReverseSpringAnimSet?.startAnimations()
    }

    /**
     * Property animated by the width springs: setValue truncates the float to Int, stores it in
     * mCurrentWidth and passes it to changePanelWidth, so mCurrentWidth follows the running
     * spring.
     */
    private val widthProperty = object :
            FloatPropertyCompat<UserPanelView>(
                "widthProperty"
            ) {
            override fun getValue(view: UserPanelView): Float {
                return mCurrentWidth.toFloat()
            }

            override fun setValue(
                view: UserPanelView,
                value: Float
            ) {
                mCurrentWidth = value.toInt()
                view.changePanelWidth(
                    true,
                    mCurrentWidth,
                    true,
                    true
                )
            }
        }

    /**
     * Reads and writes mCurrentHeight the way widthProperty handles mCurrentWidth, and passes
     * whether mCurrentWidth lies in mTargetWidthRange as the last argument.
     */
    private val heightProperty =
        object : FloatPropertyCompat<UserPanelView>("heightProperty") {
            override fun getValue(view: UserPanelView): Float {
                return mCurrentHeight.toFloat()
            }

            override fun setValue(
                view: UserPanelView,
                value: Float
            ) {
                mCurrentHeight = value.toInt()
                view.changePanelWidth(
                    true,
                    mCurrentHeight,
                    true,
                    mTargetWidthRange.isIn(mCurrentWidth)
                )
            }
        }

    // Damps the finger drag along a curve that approaches MAX_DISTANCE, unless shouldAdjust is set.
    private fun adjustFingerDragRatio(moveDelta: Int, shouldAdjust: Boolean = true): Int {
        // Example of the damped case: moveDelta 100 gives 120 * (1 - 1 / (0.12 * 100 / 120 + 1)) =
        // 120 * (1 - 1/1.1) ≈ 10.9, truncated to 10; -100 gives -10, and no delta reaches 120 in
        // magnitude.
        return if (shouldAdjust) moveDelta
        else if (moveDelta >= 0) {
            (MAX_DISTANCE * (1F - 1F / (CURVE_RATIO * moveDelta / MAX_DISTANCE + 1))).toInt()
        } else {
            (
                -1 *
                    MAX_DISTANCE *
                    (1F - 1F / (CURVE_RATIO * (-moveDelta) / MAX_DISTANCE + 1))
            ).toInt()
        }
    }

    /**
     * Builds a spring on the given property from startValue toward finalValue without starting it;
     * callers add it to a SpringAnimationSet.
     */
    private fun createResizeAnim(
        userPanelView: UserPanelView,
        springBounce: Float,
        springResponse: Float,
        startValue: Float,
        finalValue: Float,
        property: FloatPropertyCompat<UserPanelView>
    ): PhysicsSpringAnimation {

        val springForce =
            PhysicsSpringForce().setBounce(springBounce).setResponse(
                springResponse
            ).setFinalPosition(finalValue)
        val animation: PhysicsSpringAnimation = PhysicsSpringAnimation(userPanelView, property)
        animation.setSpring(springForce).setStartValue(startValue)
        return animation
    }

    /**
     * True when the delta is within RESIZE_TOUCH_THRESHOLD and points the allowed way. Without
     * dualColumnStyle, it must be non-negative if isMove is set and non-positive if not; with
     * dualColumnStyle the signs swap. A true result makes adjustFingerDragRatio pass the delta
     * through undamped.
     */
    private fun notNeedAdjust(deltaValue: Int, dualColumnStyle: Boolean, isMove: Boolean) =
        (
            abs(deltaValue) <= RESIZE_TOUCH_THRESHOLD &&
                (
                    (
                        !dualColumnStyle &&
                            (isMove && deltaValue >= 0 || !isMove && deltaValue <= 0)
                        ) ||
                    (
                        dualColumnStyle &&
                            (isMove && deltaValue <= 0 || !isMove && deltaValue >= 0)
                        )
                    )
            )

    /**
     * Returns true only for a move that leaves the position unchanged or that arrives while a
     * layout-switch spring runs; every other case returns false.
     */
    fun onControllerTouchEvent(
        userPanelView: UserPanelView,
        ev: MotionEvent,
        dualColumnStyle: Boolean
    ): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Rebases the drag on the panel's measured size and captures the layout at the
                // start, which later moves compare against.
                resetPosition(ev, userPanelView.measuredWidth, userPanelView.measuredHeight)
                mDownTime = SystemClock.uptimeMillis()
                isDualColumn = userPanelView.isDualColumnStyle()
                // One tracker is reused across gestures until ACTION_UP or ACTION_CANCEL recycles
                // it and sets it to null.
                if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain()
                else {
                    mVelocityTracker?.clear()
                }
                mVelocityTracker?.addMovement(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                val currentX = ev.x
                val currentY = ev.y
                if (currentX != mXDown || currentY != mYDown) {
                    if (isResizeAnimRunning) {
                        // During a layout-switch spring, the origin moves to the current finger
                        // point and the animated size, so the drag resumes from there without a
                        // jump.
                        resetPosition(ev, mCurrentWidth, mCurrentHeight)
                        return true
                    }
                    mVelocityTracker?.let {
                        it.addMovement(ev)
                        // A unit of 1000 gives velocity in pixels per second.
                        it.computeCurrentVelocity(NUM_1000)
                    }
                    val moveDeltaX = currentX - mXDown
                    val deltaX = moveDeltaX.toInt()
                    // The damping decision receives isDualColumn as its isMove argument.
                    val adjustedDeltaX =
                        adjustFingerDragRatio(deltaX, notNeedAdjust(deltaX, dualColumnStyle, isDualColumn))
                    // The spring only moves toward the adjusted offset; mSpringDeltaX, read next,
                    // holds its latest animated value rather than adjustedDeltaX.
                    mFingerXSpringAnim?.animateToFinalPosition(adjustedDeltaX.toFloat())
                    if (dualColumnStyle) {
                        // With dualColumnStyle, a rightward drag widens the panel: mLastWidth 300
                        // and mSpringDeltaX 10 give 310 before clamping to mWidthRange.
                        val expectedWidth = mWidthRange.coerceIn(mLastWidth + mSpringDeltaX.toInt())
                        mCurrentWidth = expectedWidth
                        if (!isDualColumn) {
                            // A rightward drag past the threshold switches to dual column; the
                            // false return skips the direct resize for this event.
                            if (moveDeltaX > RESIZE_TOUCH_THRESHOLD) {
                                isResizeAnimRunning = true
                                reArrangeCallback?.invoke(true)
                                activeResizeFrameAnim(userPanelView, MainPanelSizeHelper.getUserPanelWidth(true))
                                isDualColumn = true
                                return false
                            }
                            userPanelView.changePanelWidth(
                                true,
                                expectedWidth,
                                true,
                                mTargetWidthRange.isIn(expectedWidth)
                            )
                            userPanelView.updatePreviewWithTouch(mSpringDeltaX, dualColumnStyle)
                        } else {
                            // A leftward drag past the threshold switches back to single column
                            // and springs to the width passed false.
                            if (moveDeltaX < -RESIZE_TOUCH_THRESHOLD) {
                                isResizeAnimRunning = true
                                reArrangeCallback?.invoke(false)
                                activeResizeFrameAnim(userPanelView, MainPanelSizeHelper.getUserPanelWidth(false))
                                isDualColumn = false
                                return false
                            }
                            userPanelView.changePanelWidth(
                                true,
                                expectedWidth,
                                true,
                                mTargetWidthRange.isIn(expectedWidth)
                            )
                            userPanelView.updatePreviewWithTouch(mSpringDeltaX, dualColumnStyle)
                        }
                    } else {
                        // Without dualColumnStyle the sign flips, so mLastWidth 300 and
                        // mSpringDeltaX 10 give 290, and a leftward (negative) drag widens the
                        // panel.
                        val expectedWidth = mWidthRange.coerceIn(mLastWidth - mSpringDeltaX.toInt())
                        mCurrentWidth = expectedWidth
                        if (!isDualColumn) {
                            // A leftward drag past the threshold switches to dual column.
                            if (moveDeltaX < -RESIZE_TOUCH_THRESHOLD) {
                                isResizeAnimRunning = true
                                reArrangeCallback?.invoke(true)
                                activeResizeFrameAnim(userPanelView, MainPanelSizeHelper.getUserPanelWidth(true))
                                isDualColumn = true
                                return false
                            }
                            userPanelView.changePanelWidth(
                                true,
                                expectedWidth,
                                true,
                                mTargetWidthRange.isIn(expectedWidth)
                            )
                            userPanelView.updatePreviewWithTouch(mSpringDeltaX, dualColumnStyle)
                        } else {
                            // A rightward drag past the threshold switches back; only this branch
                            // also rebases the drag on the measured size.
                            if (moveDeltaX > RESIZE_TOUCH_THRESHOLD) {
                                isResizeAnimRunning = true
                                reArrangeCallback?.invoke(false)
                                activeResizeFrameAnim(userPanelView, MainPanelSizeHelper.getUserPanelWidth(false))
                                resetPosition(ev, userPanelView.measuredWidth, userPanelView.measuredHeight)
                                isDualColumn = false
                                return false
                            }
                            userPanelView.changePanelWidth(
                                true,
                                expectedWidth,
                                true,
                                mTargetWidthRange.isIn(expectedWidth)
                            )
                            userPanelView.updatePreviewWithTouch(mSpringDeltaX, dualColumnStyle)
                        }
                    }
                } else {
                    return true
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Skips the spring back while either spring runs; otherwise the width springs from
                // mCurrentWidth to mTargetWidthRange.coerceNearest of mLastWidth, the width at the
                // last rebase.
                if (!isReverseAnimRunning && !isResizeAnimRunning) {
                    val expectedWidth = mTargetWidthRange.coerceNearest(mLastWidth)
                    activeReverseToFrameAnim(userPanelView, expectedWidth)
                } else
                    DebugLog.d(
                        TAG,
                        "onControllerTouchEvent up with anim running $isReverseAnimRunning $isResizeAnimRunning"
                    )
                // Clears the drag state, so the next gesture starts from the values recorded at
                // its ACTION_DOWN.
                mXDown = 0F
                mYDown = 0F
                mVelocityTracker?.recycle()
                mVelocityTracker = null
                resetFingerSpringAnim()
            }
            else -> {
                return false
            }
        }
        return false
    }

    /**
     * Sets the drag origin and the width and height that later moves offset from, then zeroes the
     * finger springs; ACTION_DOWN and moves during a layout-switch spring call it.
     */
    fun resetPosition(
        ev: MotionEvent,
        lastWidth: Int,
        lastHeight: Int
    ) {
        mXDown = ev.x
        mYDown = ev.y
        mLastWidth = lastWidth
        mLastHeight = lastHeight
        resetFingerSpringAnim()
    }

    /**
     * Aims both finger springs at 0 and jumps them there when the spring allows it, then zeroes
     * the copied deltas directly, so the next move starts from 0 however the listeners run.
     */
    private fun resetFingerSpringAnim() {
        mFingerXSpringAnim?.let {
            it.animateToFinalPosition(0F)
            if (it.canSkipToEnd()) it.skipToEnd()
        }
        mFingerYSpringAnim?.let {
            it.animateToFinalPosition(0F)
            if (it.canSkipToEnd()) it.skipToEnd()
        }
        mSpringDeltaX = 0F
        mSpringDeltaY = 0F
    }

    companion object {
        private const val TAG = "ResizeFrameManager"
        private const val REVERSE_SPRING_RESPONSE = 0.45F
        private const val REVERSE_SPRING_BOUNCE = 0.0F
        private const val RESIZE_SIZE_SPRING_RESPONSE = 0.25F
        private const val RESIZE_SIZE_SPRING_BOUNCE = 0.3F
        private const val FINGER_SPRING_RESPONSE = 0.1F
        private const val FINGER_SPRING_RESPONSE_025 = 0.25F
        private const val FINGER_SPRING_BOUNCE = 0.2F

        /**
         * Cap and steepness of the damping curve in adjustFingerDragRatio.
         */
        private const val MAX_DISTANCE = 120
        private const val CURVE_RATIO = 0.12F
        /**
         * Read from a dimension resource when the companion object is first used.
         */
        private val RESIZE_TOUCH_THRESHOLD =
            ResourceUtil.getDimensionInt(R.dimen.edit_panel_resize_touch_threshold)
        /**
         * Added on both sides of the layout widths in init to form mWidthRange.
         */
        private const val RESIZE_WIDTH_THRESHOLD = 30
        private const val NUM_1000 = 1000
    }
}
