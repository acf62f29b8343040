/*
 * Paints a diagonal light band that sweeps across a rectangle, blended only onto pixels already on
 * the canvas. The caller calls initial with the bounds to build the paint, gradient and animator,
 * then startShimmer; the animator's update callback lets the host redraw and call drawShimmer,
 * which shifts the gradient by the current animated fraction. destroy cancels the sweep and drops
 * the paint, gradient and finish callback.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils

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

    /**
     * Null until initial runs and again after destroy; drawShimmer and startShimmer do nothing
     * while it is null.
     */
    private var mValueAnimator: ValueAnimator? = null
    private var mShimmerGradient: LinearGradient? = null
    private var mShimmerPaint: Paint? = null
    private val mShimmerRect = Rect()
    private val mShaderMatrix = Matrix()
    /**
     * Full shift applied at fraction 1: the band's projected size plus the rect's right (for X) or
     * bottom (for Y) coordinate.
     */
    private var mTotalTranslateX = 0
    private var mTotalTranslateY = 0
    /**
     * Both callbacks default to empty lambdas; the update one fires on every animation frame so
     * the host can redraw.
     */
    var mOnShimmerUpdateListener: (() -> Unit)? = {}
    var mOnShimmerFinishListener: (() -> Unit)? = {}

    private fun initAnimator() {
        mValueAnimator = ValueAnimator.ofFloat(0F, 1F)
        val interpolator: Interpolator = PathInterpolator(PARAM_0_4, 0F, PARAM_0_2, 1F)
        mValueAnimator?.interpolator = interpolator
        // One forward pass and one reverse pass, each SHIMMER_DURATION ms long, so the fraction
        // runs 0 to 1 and back to 0 and the band sweeps out and returns.
        mValueAnimator?.repeatMode = ValueAnimator.REVERSE
        mValueAnimator?.repeatCount = 1
        mValueAnimator?.duration = SHIMMER_DURATION.toLong()
        mValueAnimator?.addUpdateListener { mOnShimmerUpdateListener?.invoke() }
        mValueAnimator?.addListener(object : AnimatorListenerAdapter() {
            // Cancelling also reaches the finish callback, so destroy still notifies the host.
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
        mShimmerPaint = Paint().apply {
            isAntiAlias = true
        }
        mShimmerPaint?.isDither = true
        mShimmerPaint?.isFilterBitmap = true
    }

    private fun initShimmerGradient(totalTranslateX: Int, totalTranslateY: Int) {
        // The gradient spans from one band size up and left of the rect's top-left corner to that
        // corner; CLAMP extends the end colours beyond both ends.
        mShimmerGradient = LinearGradient(
            mShimmerRect.left.toFloat() - totalTranslateX,
            mShimmerRect.top.toFloat() - totalTranslateY,
            mShimmerRect.left.toFloat(),
            mShimmerRect.top.toFloat(),
            intArrayOf(
                SHIMMER_EDGE_COLOR,
                SHIMMER_MIDDLE_COLOR,
                SHIMMER_MIDDLE_COLOR,
                SHIMMER_EDGE_COLOR
            ),
            floatArrayOf(
                SHIMMER_POSITION_1,
                SHIMMER_POSITION_2,
                SHIMMER_POSITION_3,
                SHIMMER_POSITION_4
            ),
            Shader.TileMode.CLAMP
        )
        val translate = Matrix()
        translate.setTranslate(mShimmerRect.left.toFloat(), mShimmerRect.top.toFloat())
        mShimmerGradient?.setLocalMatrix(translate)
        mShimmerPaint?.setShader(mShimmerGradient)
        // SRC_ATOP draws only over existing destination pixels and keeps their alpha, so the band
        // takes the shape of the content beneath.
        mShimmerPaint?.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }

    fun destroy() {
        mValueAnimator?.let {
            // Cancel runs before the finish callback is cleared, so the host is still told the
            // shimmer stopped.
            it.cancel()
            mValueAnimator = null
        }
        mShimmerPaint = null
        mOnShimmerFinishListener = null
        mShimmerGradient = null
    }

    fun drawShimmer(canvas: Canvas) {
        mValueAnimator ?: return
        val value = mValueAnimator?.animatedFraction ?: 0F
        val translateX = mTotalTranslateX * value
        val translateY = mTotalTranslateY * value
        // This translation replaces the local matrix set in initShimmerGradient rather than adding
        // to it.
        mShaderMatrix.setTranslate(translateX, translateY)
        mShimmerGradient?.setLocalMatrix(mShaderMatrix)
        mShimmerPaint?.let {
            canvas.drawRect(mShimmerRect, it)
        }
    }

    fun initial(left: Int, top: Int, right: Int, bottom: Int) {
        mShimmerRect.set(left, top, right, bottom)
        
        // Size of the shimmer band projected along the sweep angle
        val totalTranslateX = (SHIMMER_WIDTH * cos(Math.toRadians(SHIMMER_ANGLE))).toInt()
        val totalTranslateY = (SHIMMER_WIDTH * sin(Math.toRadians(SHIMMER_ANGLE))).toInt()
        // Example: 140 at 45 degrees gives about 98.99, truncated to 98 on both axes; with bounds
        // (0, 0, 200, 100) the travel becomes 298 by 198.
        mTotalTranslateX = totalTranslateX + mShimmerRect.right
        mTotalTranslateY = totalTranslateY + mShimmerRect.bottom
        // The paint has to exist before initShimmerGradient sets the shader and xfermode on it.
        initPaint()
        initShimmerGradient(totalTranslateX, totalTranslateY)
        initAnimator()
    }

    fun startShimmer() {
        // Skips the call while a sweep is already running, so it is not restarted midway.
        if (mValueAnimator?.isStarted != true) {
            mValueAnimator?.start()
        }
    }

    companion object {
        private const val SHIMMER_WIDTH = 140
        private const val SHIMMER_ANGLE = 45.0
        private const val SHIMMER_POSITION_1 = 0F
        private const val SHIMMER_POSITION_2 = 0.4F
        private const val SHIMMER_POSITION_3 = 0.6F
        private const val SHIMMER_POSITION_4 = 1F
        private const val SHIMMER_DURATION = 1000
        private const val SHIMMER_MIDDLE_COLOR = -0x4c000001
        private const val SHIMMER_EDGE_COLOR = 0xffffff
        private const val PARAM_0_4 = 0.4F
        private const val PARAM_0_2 = 0.2F
    }
}
