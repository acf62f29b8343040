/*
 * Shrinks a view while it is pressed and springs it back on release, choosing the depth of the
 * press from the view's area. animateScale recomputes the target from the current width and
 * height, cancels any running animation and starts a new one. Each update of that animation writes
 * scaleX and scaleY through applyScale. currentScale keeps the last animated value, so a release
 * starts from wherever the press animation had reached.
 */
package com.oplus.smartsidebar.utils

import com.coloros.smartsidebar.R

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator

/**
 *  按钮按压效果的预览大小逻辑
 *  根据视图的尺寸动态计算预览缩放比例
 */
class PressScaleAnimator(private val view: View) {
    private val pressScale = 0.98f
    private val deepPressScale = 0.94f
    private var animator: ValueAnimator? = null
    private var currentScale = 1f
    /**
     * Overwritten by each animateScale call before it is used.
     */
    private var targetScale = 0.92f

    /**
     * The area bounds are max end width × height and min end size squared, fixed at construction.
     */
    private val maxEndArea: Float
    private val minEndArea: Float

    companion object {
        private val pressInterpolator: PathInterpolator = com.garberex.appcompat.animation.f_2()
        private val releaseInterpolator: PathInterpolator = com.garberex.appcompat.animation.d_2()
    }
    init {
        val w = view.context.resources.getDimensionPixelOffset(R.dimen.coui_max_end_value_width)
        val h = view.context.resources.getDimensionPixelOffset(R.dimen.coui_max_end_value_height)
        val min = view.context.resources.getDimensionPixelOffset(R.dimen.coui_min_end_value_size)
        maxEndArea = (w * h).toFloat()
        minEndArea = (min * min).toFloat()
    }

    private fun computeTargetScale(viewWidth: Int, viewHeight: Int): Float {
        val base = pressScale
        val deep = deepPressScale
        val area = (viewWidth * viewHeight).toFloat()
        // t falls linearly from base at maxEndArea to deep at minEndArea; halfway between the two
        // areas it is 0.96. Areas below minEndArea get 1, meaning no shrink, and areas above
        // maxEndArea get the lighter 0.98.
        val t = (area - maxEndArea) * (base - deep) / (maxEndArea - minEndArea) + base
        val targetScale = when {
            area < minEndArea -> 1f
            area > maxEndArea -> base
            else -> t
        }
        return targetScale
    }

    fun animateScale(isPressing: Boolean) {
        targetScale = computeTargetScale(view.width, view.height) // 动态计算缩放比例
        val target = targetScale
        // A press always starts from 1, while a release starts from currentScale. The press lasts
        // 200 ms and the release 340 ms.
        val startScale = if (isPressing) 1f else currentScale
        val endScale = if (isPressing) target else 1f
        val duration = if (isPressing) 200L else 340L
        animator?.cancel()
        animator = ValueAnimator().apply {
            setFloatValues(startScale, endScale)
            this.interpolator = if (isPressing) pressInterpolator else releaseInterpolator
            this.duration = duration
            addUpdateListener { animated ->
                currentScale = animated.animatedValue as Float
                applyScale(currentScale, view, targetScale) // 应用缩放
            }
        }
        animator?.start()
        ValueAnimator.ofPropertyValuesHolder()
    }

    private fun applyScale(scale: Float, targetView: View, targetScale: Float) {
        // Clamps the value into [targetScale, 1], so interpolator overshoot can neither grow the
        // view past 1 nor shrink it below the target.
        val finalScale = targetScale.coerceAtLeast(1f.coerceAtMost(scale))
        targetView.scaleX = finalScale
        targetView.scaleY = finalScale
        targetView.invalidate()
    }
}
