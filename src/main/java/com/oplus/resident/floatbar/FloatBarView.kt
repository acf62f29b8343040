/*
 * Draws a bar with one rounded side that sits at the left or right screen edge, and slides, fades
 * and pulses it by changing fields that onDraw reads on every frame. getIsLeftSide picks the path
 * and the sign of every offset, mInnerTranslationX sets how much of the bar shows, and
 * mCurrentAlpha, mStrokeAlpha and mFillColor set the fill and outline. Slide-in and slide-out
 * share the animator from getCommonPressAnimator, the four-phase hint uses the one from
 * getCommonAnimator, and changeAlphaAnim builds its own animator per call. The two shape paths
 * live in the companion, are filled by initPath from the constructor and are shared by all
 * instances.
 */
package com.oplus.resident.floatbar

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.smartsidebar.R
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.getCommonPressAnimator
import com.oplus.view.utils.setCommonPressAnimator

class FloatBarView : View {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Supplied by the owner; true means the bar hugs the left edge, which selects mLeftPath and
     * makes every offset negative. Until it is set, the bar is treated as right-side.
     */
    var getIsLeftSide: () -> Boolean = { false }
    /**
     * True from the hint's first phase until it ends, is cancelled or is stopped; onDraw then
     * fills with ANIMATOR_COLOR instead of mFillColor.
     */
    var isAnimating = false
    /**
     * Horizontal offset applied to the canvas in onDraw: 0 shows the whole bar, ±mWidth/2 shows
     * half of it, ±mWidth pushes it fully off; the value is negative for the left side.
     */
    var mInnerTranslationX: Float = 0f
    var mInnerTranslationY: Float = 0f
    /**
     * Alpha the user chose for the permanent state, written only by updateFloatBarAlpha when
     * permanent and not in Dolby mode; changeAlphaAnim animates between it and 1.
     */
    var mUserAlpha = PERMANENT_ALPHA
    /**
     * Fill alpha in 0..1, scaled by 255 in onDraw; mStrokeAlpha does the same for the outline.
     */
    var mCurrentAlpha = PERMANENT_ALPHA
    var mStrokeAlpha = PERMANENT_ALPHA
    /** The fill alpha the running hint animation started from, restored when it is stopped. */
    private var mHintStartAlpha = PERMANENT_ALPHA
    var mFillColor = FILL_COLOR

    constructor(context: Context, attributeSet: AttributeSet?) :
            super(context, attributeSet) {
        // Turns off clipping to the outline so the view's outline does not clip what onDraw draws.
        setClipToOutline(false)
        initPath()
    }

    constructor(context: Context) : this(context, null as AttributeSet?)

    /**
     * Returns true when the shared animator is already running. A start request is then ignored
     * rather than restarted. A stop request strips listeners before cancel, so the chain's
     * endCallBack does not run (callers hide or remove the bar next, from where the hint left it);
     * the alphas the hint started from are restored here and isAnimating is cleared.
     */
    private fun dealAnimRunning(isStartAnim: Boolean): Boolean {
        return if (getCommonAnimator(this)?.isRunning != true) {
            false
        } else {
            if (isStartAnim) {
                DebugLog.d(TAG, "playHintAnimation return,case isRunning")
            } else {
                getCommonAnimator(this)?.removeAllListeners()
                getCommonAnimator(this)?.cancel()
                mCurrentAlpha = mHintStartAlpha
                mStrokeAlpha = mHintStartAlpha
                isAnimating = false
                invalidate()
            }
            true
        }
    }

    /**
     * Both shapes are inset by STROKE_WIDTH on every side so the centred outline stays inside the
     * view, and the corner radius is half the inner width. With mWidth 20 and stroke 2 the radius
     * is 8: mLeftPath runs from (2,2) to (10,2), arcs inside (2,2,18,18) down to (18,10), runs
     * down the right side, arcs inside the bottom square and closes along the left side. mLeftPath
     * rounds the right side for a bar on the left edge; mRightPath mirrors it.
     */
    private fun initPath() {
        val rightBottomEndX: Float = mWidth / 2f
        val leftSideWidth = (mWidth - (STROKE_WIDTH * 2)) / 2
        mLeftPath.moveTo(STROKE_WIDTH, STROKE_WIDTH)
        mLeftPath.lineTo(mWidth - STROKE_WIDTH - leftSideWidth, STROKE_WIDTH)
        val rectF = RectF(
            mWidth - STROKE_WIDTH - leftSideWidth * 2,
            STROKE_WIDTH,
            mWidth - STROKE_WIDTH,
            STROKE_WIDTH + leftSideWidth * 2
        )
        // 270 is the top of the oval and positive sweeps turn clockwise in Android's y-down space,
        // so this quarter turns from the top edge onto the right side; forceMoveTo false joins it
        // to the previous line.
        mLeftPath.arcTo(rectF, LEFT_TOP_START_ANGLE, LEFT_SWEEP_ANGLE, false)
        mLeftPath.lineTo(mWidth - STROKE_WIDTH, mHeight - STROKE_WIDTH - leftSideWidth)
        val rectF2 = RectF(
            mWidth - STROKE_WIDTH - leftSideWidth * 2,
            mHeight - STROKE_WIDTH - leftSideWidth * 2,
            mWidth - STROKE_WIDTH,
            mHeight - STROKE_WIDTH
        )
        mLeftPath.arcTo(rectF2, LEFT_BOTTOM_START_ANGLE, LEFT_SWEEP_ANGLE, false)
        mLeftPath.lineTo(STROKE_WIDTH, mHeight - STROKE_WIDTH)
        mLeftPath.close()
        mRightPath.moveTo(mWidth - STROKE_WIDTH, STROKE_WIDTH)
        // rightBottomEndX equals STROKE_WIDTH plus the radius, which is the top point of the arc
        // in rectF3, so the line meets the arc without a gap.
        mRightPath.lineTo(rightBottomEndX, STROKE_WIDTH)
        val rectF3 = RectF(
            STROKE_WIDTH,
            STROKE_WIDTH,
            STROKE_WIDTH + (leftSideWidth * 2),
            STROKE_WIDTH + (leftSideWidth * 2)
        )
        // A negative sweep turns counter-clockwise, from the top of the oval onto the left side.
        mRightPath.arcTo(rectF3, RIGHT_TOP_START_ANGLE, RIGHT_SWEEP_ANGLE, false)
        mRightPath.lineTo(STROKE_WIDTH, mHeight - STROKE_WIDTH - leftSideWidth)
        val rectF4 = RectF(
            STROKE_WIDTH,
            mHeight - STROKE_WIDTH - leftSideWidth * 2,
            (leftSideWidth * 2) + STROKE_WIDTH,
            mHeight - STROKE_WIDTH
        )
        mRightPath.arcTo(rectF4, RIGHT_BOTTOM_START_ANGLE, RIGHT_SWEEP_ANGLE, false)
        mRightPath.lineTo(mWidth - STROKE_WIDTH, mHeight - STROKE_WIDTH)
        mRightPath.close()
    }

    /**
     * Reuses one animator for the next hint phase. Listeners are removed before cancel so the
     * cancel does not run the hint's finishing action or re-enter the phase chain; update
     * listeners stay attached, so the single update listener from playHintAnimation drives all
     * four phases.
     */
    private fun resetAnimator(
        animator: ValueAnimator,
        left: Float,
        right: Float,
        pathInterpolator: PathInterpolator,
        duration: Long
    ) {
        animator.removeAllListeners()
        animator.cancel()
        animator.setFloatValues(left, right)
        animator.interpolator = pathInterpolator
        animator.duration = duration
    }

    /**
     * Slides the bar to half-visible (±mWidth/2) over 320 ms from wherever mInnerTranslationX is;
     * with mWidth 20 on the left side the target is -10. It returns without animating when the bar
     * is already there.
     */
    fun appear(isLeft: Boolean = getIsLeftSide.invoke()) {
        val alignValue = FloatBarView.mWidth / 2f * if (isLeft) -1 else 1
        if (mInnerTranslationX != alignValue) {
            val valueAnimator = getCommonPressAnimator(this)!!
            // Listeners are stripped before cancel so an interrupted disappear cannot snap
            // mInnerTranslationX to its old target through its own final action.
            valueAnimator.removeAllUpdateListeners()
            valueAnimator.removeAllListeners()
            valueAnimator.cancel()
            valueAnimator.setFloatValues(mInnerTranslationX, alignValue)
            valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    mInnerTranslationX = valueAnimator.animatedValue as Float
                    invalidate()
                }
            })
            // Runs on both end and cancel, so a slide cut short by an outside cancel still lands
            // exactly on its target; it then hands null to setCommonPressAnimator.
            val finalAction = { animator: Animator ->
                mInnerTranslationX = alignValue
                invalidate()
                setCommonPressAnimator(this, null as ValueAnimator?)
            }
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {
                    finalAction.invoke(animator)
                }

                override fun onAnimationEnd(animator: Animator) {
                    finalAction.invoke(animator)
                }

                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            valueAnimator.interpolator = APPEAR_INTERPOLATOR
            valueAnimator.duration = 320L
            valueAnimator.start()
            return
        }
        DebugLog.d(TAG, "appear return case already appear")
    }

    /**
     * Fades the fill alpha between mUserAlpha and full opacity: translucent goes from mUserAlpha
     * up to 1, otherwise from 1 back down to mUserAlpha. Each call builds its own animator,
     * separate from the shared ones.
     */
    fun changeAlphaAnim(isTranslucent: Boolean) {
        var valueAnimator: ValueAnimator? = ValueAnimator()
        val currentAlpha = mUserAlpha
        val targetAlpha = 1f;
        val startAlpha: Float
        val endAlpha: Float
        if (isTranslucent) {
            startAlpha = currentAlpha
            endAlpha = targetAlpha
        } else {
            startAlpha = targetAlpha
            endAlpha = currentAlpha
        }

        valueAnimator?.addUpdateListener {
            // animatedFraction is the interpolated fraction, so with mUserAlpha 0.4 going up, a
            // fraction of 0.5 gives 0.4 + 0.6 × 0.5 = 0.7.
            val animatedValue = it.animatedFraction
            mCurrentAlpha =
                (startAlpha + (endAlpha - startAlpha) * animatedValue)
            invalidate()
        }
        // Pins the exact end alpha on end or cancel and drops the local reference.
        val doLast = { _: Animator ->
            mCurrentAlpha = endAlpha
            invalidate()
            valueAnimator = null
        }
        valueAnimator?.setFloatValues(startAlpha, endAlpha)
        valueAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(p0: Animator) {
                doLast.invoke(p0)
            }

            override fun onAnimationEnd(p0: Animator) {
                doLast.invoke(p0)
            }

            override fun onAnimationRepeat(p0: Animator) {
                //do nothing
            }

            override fun onAnimationStart(p0: Animator) {
                //do nothing
            }
        })
        valueAnimator?.interpolator = CHANGE_ALPHA_INTERPOLATOR
        valueAnimator?.duration = CHANGE_ALPHA__DURATION
        valueAnimator?.start()
    }

    /**
     * Slides the bar fully off its edge (±mWidth) over 200 ms from the current offset; the flow is
     * the same as in appear, with a different target, duration and interpolator.
     */
    fun disappear(isLeft: Boolean = getIsLeftSide.invoke()) {
        val alignValue = (FloatBarView.mWidth * if (isLeft) -1 else 1).toFloat()
        if (mInnerTranslationX != alignValue) {
            val valueAnimator = getCommonPressAnimator(this)!!
            valueAnimator.removeAllUpdateListeners()
            valueAnimator.removeAllListeners()
            valueAnimator.cancel()
            valueAnimator.setFloatValues(mInnerTranslationX, alignValue)
            valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    mInnerTranslationX = valueAnimator.animatedValue as Float
                    invalidate()
                }
            })
            val finalAction = { animator: Animator ->
                mInnerTranslationX = alignValue
                invalidate()
                setCommonPressAnimator(this, null as ValueAnimator?)
            }
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {
                    finalAction.invoke(animator)
                }

                override fun onAnimationEnd(animator: Animator) {
                    finalAction.invoke(animator)
                }

                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            valueAnimator.interpolator = DISAPPEAR_INTERPOLATOR
            valueAnimator.duration = 200L
            valueAnimator.start()
            return
        }
        DebugLog.d(TAG, "disappear return case already disappear")
    }

    /**
     * Places the bar fully off-screen without animating or invalidating; the next draw shows the
     * change.
     */
    fun initInnerTranslation() {
        this.mInnerTranslationX = (FloatBarView.mWidth * if (this.getIsLeftSide.invoke()) -1 else 1).toFloat()
    }

    public override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(this.mInnerTranslationX, this.mInnerTranslationY)
        // Clears what was left on the canvas before drawing; CLEAR mode erases whatever color is
        // given.
        canvas.drawColor(-1, PorterDuff.Mode.CLEAR)
        mPaint.style = Paint.Style.FILL
        mPaint.color = if (this.isAnimating) ANIMATOR_COLOR else this.mFillColor
        // Alpha is set after the color because setting the color also replaces the paint's alpha;
        // 0.4 gives 102.
        mPaint.alpha = (this.mCurrentAlpha * 255f).toInt()
        val drawPath = if (getIsLeftSide.invoke()) mLeftPath else mRightPath
        canvas.drawPath(drawPath, mPaint)
        // The outline is the same path drawn again as a stroke, with its own color and
        // mStrokeAlpha, so the hint can fade it separately from the fill.
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = STROKE_WIDTH
        mPaint.color = STROKE_COLOR
        mPaint.alpha = (this.mStrokeAlpha * 255f).toInt()
        canvas.drawPath(drawPath, mPaint)
        canvas.restore()
    }

    /**
     * 1073741824 is MeasureSpec.EXACTLY; any other mode (AT_MOST or UNSPECIFIED) falls back to the
     * bar's resource size, even when that is larger than an AT_MOST limit.
     */
    public override fun onMeasure(wtMS: Int, htMS: Int) {
        val measuredWidth = if (View.MeasureSpec.getMode(wtMS) == 1073741824)
            View.MeasureSpec.getSize(wtMS)
        else
            FloatBarView.mWidth
        val measuredHeight: Int
        measuredHeight = if (View.MeasureSpec.getMode(htMS) == 1073741824)
            View.MeasureSpec.getSize(htMS)
        else
            FloatBarView.mHeight
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * Plays a four-phase breathing hint on the animator from getCommonAnimator, or stops a running
     * one when isStartAnim is false. Each phase's end listener resets the animator and starts the
     * next phase. Every phase also carries a cancel listener that runs action, so an outside
     * cancel at any phase restores the starting alphas, parks the bar at half-visible and calls
     * endCallBack.
     */
    fun playHintAnimation(isStartAnim: Boolean, endCallBack: (() -> Unit)? = null) {
        DebugLog.d(TAG, "playHintAnimation " + isStartAnim)
        if (dealAnimRunning(isStartAnim)) {
            return
        }

        // A stop request with nothing running has nothing to undo.
        if (!isStartAnim) {
            return
        }
        DebugLog.d(TAG, "playHintAnimation ok")
        // number of the breath phase currently running (1 to 4)
        var animScaleState = 0
        // For the right side with mWidth 20: startX 10 (half shown), finalX 20 (hidden), midX 0
        // (fully shown), midX2 10 − 8.4 = 1.6. The phases go 20→0, 0→10, 10→1.6 and 1.6→10, so the
        // bar pops out fully, settles, then bounces out a smaller second time. The left side flips
        // every sign.
        val startX = (FloatBarView.mWidth / 2f) * (if (getIsLeftSide.invoke()) -1 else 1)
        val finalX = if (getIsLeftSide.invoke()) startX - FloatBarView.mWidth / 2 else startX + FloatBarView.mWidth / 2
        val midX = if (getIsLeftSide.invoke()) startX + FloatBarView.mWidth / 2 else startX - FloatBarView.mWidth / 2
        val midX2 = if (getIsLeftSide.invoke()) startX + (FloatBarView.mWidth * MAX_BREATH_RATE) else startX - (FloatBarView.mWidth * MAX_BREATH_RATE)
        val valueAnimator = getCommonAnimator(this)!!
        valueAnimator.removeAllUpdateListeners()
        valueAnimator.removeAllListeners()
        valueAnimator.cancel()
        // Snapshotted so every phase and the restore in action work from the alpha the hint began
        // with, and so dealAnimRunning can restore it after a stop.
        val currentAlpha = mCurrentAlpha
        mHintStartAlpha = currentAlpha
        // Phase 1 starts at finalX whatever the current offset is, so a half-visible bar jumps to
        // hidden first.
        resetAnimator(valueAnimator, finalX, midX, BREATH_ANIM_PATH1, 450L)
        valueAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
            val animatedValueX = valueAnimator.animatedValue as Float
            // animScaleState is incremented before each start, so it reads 1 to 4 here; phase 1
            // uses the plain fraction and phase 4 counts down from 1 to 0.
            val realProgress: Float = if (animScaleState == 1 || animScaleState == 3) {
                valueAnimator.animatedFraction
            } else {
                1f - valueAnimator.animatedFraction
            }
            // Phase 1 raises the fill alpha by up to SCENE_ALPHA_MAX_RATE and fades the outline to
            // 0; from a start alpha of 0.4 the fill ends at 0.56 and the stroke at 0. Phases 2 and
            // 3 leave both alphas where phase 1 put them.
            if (animScaleState == 1) {
                mCurrentAlpha = (currentAlpha + realProgress * SCENE_ALPHA_MAX_RATE)
                mStrokeAlpha = (currentAlpha - realProgress * currentAlpha)
            } else if (animScaleState == 4) {
                // Each frame moves the fill from its current value toward the start alpha, keeping
                // only the remaining progress of the gap, so it reaches the start alpha exactly
                // when progress hits 0. Meanwhile the stroke climbs back: at progress 0.5 it is
                // 0.4 × 0.5 = 0.2.
                mCurrentAlpha = (currentAlpha + realProgress * (mCurrentAlpha - currentAlpha))
                mStrokeAlpha = (currentAlpha * (1f - realProgress))
            }
            mInnerTranslationX = animatedValueX
            invalidate()
        }
        // Common finish for the last phase's end and for any cancel that still has listeners
        // attached: restore the alphas, park at half-visible, clear isAnimating and notify the
        // caller.
        val action = {
            mCurrentAlpha = currentAlpha
            mStrokeAlpha = currentAlpha
            mInnerTranslationX = startX
            isAnimating = false
            invalidate()
            endCallBack?.invoke()
            Unit
        }
        val listener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // Phase 2 starts from inside phase 1's end callback; resetAnimator drops phase 1's
                // listeners first so they do not fire again for later phases.
                resetAnimator(valueAnimator, midX, startX, BREATH_ANIM_PATH2, 367L)
                valueAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        resetAnimator(valueAnimator, startX, midX2, BREATH_ANIM_PATH3, 333L)
                        valueAnimator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animator: Animator) {
                            }

                            override fun onAnimationEnd(animator: Animator) {
                                resetAnimator(valueAnimator, midX2, startX, BREATH_ANIM_PATH4, 433L)
                                valueAnimator.addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animator: Animator) {
                                    }

                                    override fun onAnimationEnd(animator: Animator) {
                                        action.invoke()
                                    }

                                    override fun onAnimationCancel(animator: Animator) {
                                        action.invoke()
                                    }

                                    override fun onAnimationStart(animator: Animator) {
                                    }
                                })
                                animScaleState++
                                valueAnimator.start()
                            }

                            override fun onAnimationCancel(animator: Animator) {

                            }

                            override fun onAnimationRepeat(animator: Animator) {

                            }
                        })
                        // This second listener of the phase handles only cancel; the chain
                        // listener above leaves its cancel empty, so action runs once.
                        valueAnimator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animator: Animator) {

                            }

                            override fun onAnimationEnd(animator: Animator) {

                            }

                            override fun onAnimationCancel(animator: Animator) {
                                action.invoke()
                            }

                            override fun onAnimationStart(animator: Animator) {

                            }
                        })
                        animScaleState++
                        valueAnimator.start()
                    }

                    override fun onAnimationCancel(animator: Animator) {

                    }

                    override fun onAnimationRepeat(animator: Animator) {

                    }
                })
                valueAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {

                    }

                    override fun onAnimationEnd(animator: Animator) {

                    }

                    override fun onAnimationCancel(animator: Animator) {
                        action.invoke()
                    }

                    override fun onAnimationStart(animator: Animator) {

                    }
                })
                animScaleState++
                valueAnimator.start()
            }

            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationCancel(animator: Animator) {

            }
        }
        valueAnimator.addListener(listener)
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {

            }

            override fun onAnimationCancel(animator: Animator) {
                action.invoke()
            }

            override fun onAnimationStart(animator: Animator) {

            }
        })
        animScaleState++
        valueAnimator.start()
        // Switches onDraw to ANIMATOR_COLOR for the whole hint; action and dealAnimRunning clear
        // it again.
        isAnimating = true;
    }

    fun setFloatbarLocationVisible() {
        // Jumps straight to half-visible, the same position appear animates to, and redraws.
        this.mInnerTranslationX = (FloatBarView.mWidth.toFloat() / 2f) * if (this.getIsLeftSide.invoke()) -1f else 1f
        invalidate()
    }

    /**
     * Picks the resting alpha: DOLBY_ALPHA when the device supports Dolby and its mode setting is
     * 1, else the permanent alpha when permanent, else PERMANENT_ALPHA. permanentAlpha defaults to
     * mUserAlpha as read at call time.
     */
    fun updateFloatBarAlpha(
        permanent: Boolean,
        permanentAlpha: Float = this.mUserAlpha
    ) {
        val dolbyMode =
            CommonFeatureOption.isFeatureSupportDolby() && CalvoVoSettingsValueProxy.getDolbyMode(
                App.sContext
            ) == 1
        var newAlpha =
            if (dolbyMode) {
                DOLBY_ALPHA
            } else {
                // Only this branch records the user's alpha; Dolby mode leaves mUserAlpha
                // untouched, so it is still there once Dolby is off.
                if (permanent) {
                    mUserAlpha = permanentAlpha
                    mStrokeAlpha = permanentAlpha
                    permanentAlpha
                } else {
                    PERMANENT_ALPHA
                }
            }
        // Exact float comparison: with Dolby off, permanent true and 0.7 against a current 0.4,
        // both alphas become 0.7 and the view redraws. An equal value skips the redraw and the
        // log.
        if (this.mCurrentAlpha != newAlpha) {
            this.mCurrentAlpha = newAlpha
            this.mStrokeAlpha = newAlpha
            invalidate()
            DebugLog.d(TAG,"updateFloatBarAlpha mCurrentAlpha = $mCurrentAlpha , permanent = $permanent ,dolbyMode =$dolbyMode")
        }
    }

    /**
     * Switches the fill between SCENE_COLOR and FILL_COLOR and redraws only on a change; while the
     * hint runs, onDraw uses ANIMATOR_COLOR instead, so the new fill shows once the hint ends.
     */
    fun updateFloatBarColor(sceneOpen: Boolean) {
        val oriColor: Int = mFillColor
        mFillColor = if (sceneOpen) {
            SCENE_COLOR
        } else {
            FILL_COLOR
        }
        if (mFillColor != oriColor) {
            invalidate()
        }
    }

    companion object {
        private val APPEAR_INTERPOLATOR: PathInterpolator
        private const val APPEAR_DURATION: Long = 320
        private val DISAPPEAR_INTERPOLATOR: PathInterpolator
        private const val DISAPPEAR_DURATION: Long = 200
        val STROKE_WIDTH: Float
        val FILL_COLOR: Int
        val STROKE_COLOR: Int
        val SCENE_COLOR: Int
        /**
         * Bar size in pixels from resources; onMeasure uses it as the default size and every
         * offset uses it as the unit of travel.
         */
        val mHeight: Int
        /**
         * Shared by all instances and filled by initPath; onDraw picks one path by side.
         */
        private val mLeftPath: Path = Path()
        private val mRightPath: Path = Path()
        val mWidth: Int
        private const val TAG = "FloatBarView"
        private val BREATH_ANIM_PATH1: PathInterpolator
        private val BREATH_ANIM_PATH2: PathInterpolator
        private val BREATH_ANIM_PATH3: PathInterpolator
        private val BREATH_ANIM_PATH4: PathInterpolator
        private const val BREATH_ANIM_DURATION1: Long = 450
        private const val BREATH_ANIM_DURATION2: Long = 367
        private const val BREATH_ANIM_DURATION3: Long = 333
        private const val BREATH_ANIM_DURATION4: Long = 433
        /**
         * Fill alpha when the bar is not permanent, and the start value of every alpha field.
         */
        private const val PERMANENT_ALPHA: Float = 0.4f
        /**
         * The second bounce goes this fraction of mWidth past half-visible, less than the first
         * phase's full half-width.
         */
        private const val MAX_BREATH_RATE: Float = 0.42f
        /**
         * Extra fill alpha added at the peak of hint phase 1.
         */
        private const val SCENE_ALPHA_MAX_RATE: Float = 0.16f

        private val CHANGE_ALPHA_INTERPOLATOR: PathInterpolator
        private const val CHANGE_ALPHA__DURATION: Long = 100
        private val ANIMATOR_COLOR: Int

        private const val DOLBY_ALPHA = 0.3F

        /**
         * Arc angles follow Android's convention: 0 at the right, 90 at the bottom, 270 at the
         * top, with positive sweeps clockwise on screen.
         */
        private const val LEFT_TOP_START_ANGLE = 270F
        private const val LEFT_BOTTOM_START_ANGLE = 0F
        private const val LEFT_SWEEP_ANGLE = 90F
        private const val RIGHT_TOP_START_ANGLE = 270F
        private const val RIGHT_BOTTOM_START_ANGLE = 180F
        private const val RIGHT_SWEEP_ANGLE = -90F

        /**
         * Resources are read once, when the class first loads, so the sizes, colors and
         * interpolators stay fixed after that.
         */
        init {
            APPEAR_INTERPOLATOR = PathInterpolator(0.2f, 0.0f, 0.1f, 1.0f)
            DISAPPEAR_INTERPOLATOR = PathInterpolator(0.2f, 0.0f, 0.1f, 1.0f)
            STROKE_WIDTH =
                ResourceUtil.getDimension(R.dimen.coloros_ep_floatbar_stroke_width).toFloat()
            FILL_COLOR = ResourceUtil.getColor(R.color.coloros_ep_float_bar_fill)
            STROKE_COLOR = ResourceUtil.getColor(R.color.coloros_ep_float_bar_stroke)
            SCENE_COLOR = Color.parseColor("#007BFF")
            mHeight = ResourceUtil.getDimension(R.dimen.coloros_ep_floatbar_height)
            mWidth = ResourceUtil.getDimension(R.dimen.coloros_ep_floatbar_width)

            BREATH_ANIM_PATH1 = PathInterpolator(0.3f, 0.0f, 0.2f, 1.0f)
            BREATH_ANIM_PATH2 = PathInterpolator(0.4f, 0.0f, 0.7f, 1.0f)
            BREATH_ANIM_PATH3 = PathInterpolator(0.3f, 0.0f, 0.3f, 1.0f)
            BREATH_ANIM_PATH4 = PathInterpolator(0.4f, 0.0f, 0.4f, 1.0f)
            CHANGE_ALPHA_INTERPOLATOR = PathInterpolator(0.0f, 0.0f, 0.1f, 1.0f)
            ANIMATOR_COLOR = Color.parseColor("#007BFF")
        }
    }
}
