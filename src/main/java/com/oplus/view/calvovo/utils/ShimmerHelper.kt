/*
 * Draws a diagonal light band that sweeps across a rectangle and back. initial stores the
 * rectangle and builds the paint, gradient and animator, and startShimmer then runs the animator.
 * On each frame the update listener fires, and drawShimmer shifts the gradient by the animated
 * fraction and fills the rectangle. Before initial, drawShimmer and startShimmer do nothing.
 * destroy cancels and drops the animator, paint and gradient.
 */
package com.oplus.view.calvovo.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import kotlin.math.cos
import kotlin.math.sin

class ShimmerHelper {
    private var mValueAnimator: ValueAnimator? = null
    private var mShimmerPaint: Paint? = null
    private var mShimmerGradient: LinearGradient? = null
    private val mShimmerRect = Rect()
    private val mShaderMatrix = Matrix()
    /**
     * Full distance the band travels at fraction 1, set in initial.
     */
    private var mTotalTranslateX = 0
    private var mTotalTranslateY = 0

    // 外部接口
    var mOnShimmerUpdateListener: Function0<Unit>? = {}
    /**
     * Called from both onAnimationCancel and onAnimationEnd. destroy cancels before clearing this
     * listener, so a running shimmer still reports its finish.
     */
    var mOnShimmerFinishListener: Function0<Unit>? = {}

    private fun initAnimator() {
        mValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        val interpolator: Interpolator = PathInterpolator(PARAM_0_4, 0f, PARAM_0_2, 1f)
        mValueAnimator?.interpolator = interpolator
        // REVERSE with repeatCount 1 plays 0 to 1 and then 1 to 0, so one start lasts 2 ×
        // SHIMMER_DURATION (2000 ms) and the band ends where it began.
        mValueAnimator?.repeatMode = ValueAnimator.REVERSE
        mValueAnimator?.repeatCount = 1
        mValueAnimator?.duration = SHIMMER_DURATION.toLong()
        mValueAnimator?.addUpdateListener {
            mOnShimmerUpdateListener?.invoke()
        }
        mValueAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                mOnShimmerFinishListener?.invoke()
            }

            override fun onAnimationEnd(animation: Animator) {
                mOnShimmerFinishListener?.invoke()
            }
        })
    }

    private fun initPaint() {
        mShimmerPaint = Paint()
        mShimmerPaint?.isAntiAlias = true
        mShimmerPaint?.isDither = true
        mShimmerPaint?.isFilterBitmap = true
    }

    /**
     * The gradient runs along the 45° diagonal from (left-dx, top-dy) to (left, top). It is clear
     * at both ends and white at 0xB3 alpha between 40% and 60%. CLAMP keeps everything beyond the
     * ends clear.
     */
    private fun initShimmerGradient(dx: Int, dy: Int) {
        mShimmerGradient = LinearGradient(
            (mShimmerRect.left - dx).toFloat(), (mShimmerRect.top - dy).toFloat(),
            mShimmerRect.left.toFloat(), mShimmerRect.top.toFloat(),
            intArrayOf(SHIMMER_EDGE_COLOR, SHIMMER_MIDDLE_COLOR, SHIMMER_MIDDLE_COLOR, SHIMMER_EDGE_COLOR),
            floatArrayOf(SHIMMER_POSITION_1, SHIMMER_POSITION_2, SHIMMER_POSITION_3, SHIMMER_POSITION_4),
            Shader.TileMode.CLAMP
        )

        val gradientMatrix = Matrix()
        gradientMatrix.setTranslate(mShimmerRect.left.toFloat(), mShimmerRect.top.toFloat())

        mShimmerGradient?.setLocalMatrix(gradientMatrix)

        mShimmerPaint?.setShader(mShimmerGradient)
        // SRC_ATOP keeps the band only where the canvas already has content, so the band takes
        // that content's shape.
        mShimmerPaint?.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP))
    }

    fun destroy() {
        if (mValueAnimator != null) {
            mValueAnimator?.cancel()
            mValueAnimator = null
        }
        mShimmerPaint = null
        mOnShimmerFinishListener = null
        mShimmerGradient = null
    }

    fun drawShimmer(canvas: Canvas) {
        if (mValueAnimator == null) {
            return
        }
        val shimmerPosition = mValueAnimator?.animatedFraction ?: 0f

        // For example, with a rectangle ending at (200,100) and dx = dy = 98, fraction 0.5 gives
        // dx = (200+98) × 0.5 = 149 and dy = 99.
        val dx: Float = mTotalTranslateX * shimmerPosition
        val dy: Float = mTotalTranslateY * shimmerPosition

        // Replaces the local matrix set in initShimmerGradient with a plain translation.
        mShaderMatrix.setTranslate(dx, dy)
        mShimmerGradient?.setLocalMatrix(mShaderMatrix)
        mShimmerPaint?.let {
            canvas.drawRect(mShimmerRect, it)
        }
    }

    fun initial(left: Int, top: Int, right: Int, bottom: Int) {
        mShimmerRect.set(left, top, right, bottom)
        // Splits the band width of 140 along 45°; cos and sin both give 98.99, which toInt
        // truncates to 98.
        val dx = (cos(Math.toRadians(SHIMMER_ANGLE)) * SHIMMER_WIDTH).toInt()
        val dy = (sin(Math.toRadians(SHIMMER_ANGLE)) * SHIMMER_WIDTH).toInt()

        // For non-negative left and top, this shift carries the whole band past the right and
        // bottom edges at fraction 1.
        mTotalTranslateX = mShimmerRect.right + dx
        mTotalTranslateY = mShimmerRect.bottom + dy
        initPaint()
        initShimmerGradient(dx, dy)
        initAnimator()
    }

    fun startShimmer() {
        // While a run is in progress, further calls do not restart it.
        if (mValueAnimator?.isStarted() == true) {
            return
        }
        mValueAnimator?.start()
    }

    companion object {
        private const val SHIMMER_WIDTH = 140
        private const val SHIMMER_ANGLE = 45.0
        private const val PARAM_0_2 = 0.2f
        private const val PARAM_0_4 = 0.4f

        private const val SHIMMER_POSITION_1 = 0f
        private const val SHIMMER_POSITION_2 = 0.4f
        private const val SHIMMER_POSITION_3 = 0.6f
        private const val SHIMMER_POSITION_4 = 1f

        private const val SHIMMER_DURATION = 1000

        private const val SHIMMER_EDGE_COLOR = 0x00FFFFFF
        private const val SHIMMER_MIDDLE_COLOR = 0xB3FFFFFF.toInt()
    }
}
