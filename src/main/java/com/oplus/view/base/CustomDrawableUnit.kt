/*
 * Draws a view onto a caller's canvas at a position set by four edge offsets, with optional
 * callbacks that paint before and after it. changeOffset animates those offsets over 200 ms. On
 * each frame it also recomputes measuredWidth and measuredHeight as the view's measured size
 * widened by the offsets, and draw reads those values. Nothing here invalidates a view, so the
 * owner must keep calling draw for the animation to show. After onHide, draw paints nothing
 * because the view and both callbacks are null. move and setTranslation only update the stored
 * translation fields, which draw never reads.
 */
package com.oplus.view.base

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import androidx.core.animation.addListener
import com.coloros.smartsidebar.R
import com.oplus.smartsidebar.panelview.calvovo.custom.ShadowDrawable
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.getCommonAnimator

class CustomDrawableUnit constructor(
    var view: View? = null,
    var offsetLeft: Float = 0f,
    var offsetTop: Float = 0f,
    var offsetRight: Float = 0f,
    var offsetBottom: Float = 0f,
    var measuredWidth: Int = view?.measuredWidth ?: 0,
    var measuredHeight: Int = view?.measuredHeight ?: 0,
    var translationX: Float = view?.translationX ?: 0f,
    var translationY: Float = view?.translationY ?: 0f,
    var alpha: Float = view?.alpha ?: 0f,
    var overrideAlpha: Float = 1f,
    var isOverrideAlpha: Boolean = false,
    var additionalTranslationX: Float = 0f,
    var additionalTranslationY: Float = 0f,
    val zIndex: Int = 0,
    var drawBeforeView: ((canvas: Canvas, measuredWidth: Int, measuredHeight: Int) -> Unit)? = null,
    var drawAfterView: ((canvas: Canvas, measuredWidth: Int, measuredHeight: Int) -> Unit)? = null,
    var drawable: ShadowDrawable? = null,
) {
    /**
     * Offsets captured when an animation starts; each frame interpolates from these toward the end
     * values.
     */
    private var originalOffsetLeft = 0f
    private var originalOffsetTop = 0f
    private var originalOffsetRight = 0f
    private var originalOffsetBottom = 0f
    /**
     * Targets of the current or last animation; while isAnimating, changeOffset compares a new
     * request against these, so asking again for the same target does not restart it.
     */
    private var endOffsetLeft = 0f
    private var endOffsetTop = 0f
    private var endOffsetRight = 0f
    private var endOffsetBottom = 0f

    /**
     * Set when changeOffset starts the animator and cleared by its end or cancel listener.
     */
    private var isAnimating = false

    companion object {

        // 调试开关
        private const val showRect = false
    }

    fun changeOffset(
        left: Float = offsetLeft,
        top: Float = offsetTop,
        right: Float = offsetRight,
        bottom: Float = offsetBottom,
        animator: Boolean = false
    ) {

        val change = if (isAnimating.not())
            offsetLeft != left ||
                    offsetTop != top ||
                    offsetRight != right ||
                    offsetBottom != bottom
        else endOffsetLeft != left ||
                endOffsetTop != top ||
                endOffsetRight != right ||
                endOffsetBottom != bottom

        if (!change)
            return

        // The start values below are read from the current offsets, so a restarted animation
        // continues from wherever the previous one stopped.
        getCommonAnimator()!!.cancel()
        isAnimating = true
        originalOffsetLeft = offsetLeft
        originalOffsetTop = offsetTop
        originalOffsetRight = offsetRight
        originalOffsetBottom = offsetBottom
        endOffsetLeft = left
        endOffsetTop = top
        endOffsetRight = right
        endOffsetBottom = bottom
        getCommonAnimator()!!.apply {
            setFloatValues(0F, 1F)
            addUpdateListener {
                // Example: offsetLeft going from 0 to 10 on a 100 px wide view, with offsetRight
                // 0, gives offsetLeft 5 and measuredWidth 105 at value 0.5.
                val value: Float = it.animatedValue as Float
                offsetLeft = originalOffsetLeft + (endOffsetLeft - originalOffsetLeft) * value
                offsetTop = originalOffsetTop + (endOffsetTop - originalOffsetTop) * value
                offsetRight = originalOffsetRight + (endOffsetRight - originalOffsetRight) * value
                offsetBottom = originalOffsetBottom + (endOffsetBottom - originalOffsetBottom) * value

                measuredWidth =
                    ((view?.measuredWidth ?: 0) + offsetLeft + offsetRight).toInt()
                measuredHeight =
                    ((view?.measuredHeight ?: 0) + offsetTop + offsetBottom).toInt()
            }
            addListener(
                onEnd = {
                    isAnimating = false
                }
            )
            addListener(
                onCancel = {
                    isAnimating = false
                }
            )
            duration = 200L
            start()
        }
    }


    fun draw(
        canvas: Canvas,
    ) {

        // The callbacks receive measuredWidth and measuredHeight, which include the offsets, so
        // they can paint around the view's edges.
        drawBeforeView?.let {
            // This translation is restored once the callback returns, so later drawing on this
            // canvas is not shifted.
            canvas.save()
            canvas.translate(-offsetLeft, -offsetTop)
            it.invoke(canvas, measuredWidth, measuredHeight)
            canvas.restore()
        }
        view?.let { view ->
            val anchorViewLeft = offsetLeft
            // The view is shifted right by offsetLeft and down by offsetTop, then raised by the
            // panel_vertical_padding_bottom dimension held in space.
            val anchorViewTop = offsetTop - space
            val bounds = rect
            canvas.save()
            canvas.translate(
                anchorViewLeft,
                anchorViewTop
            )
            bounds.set(0f, 0f, view.measuredWidth.toFloat(), view.measuredHeight.toFloat())
            // Applies the view's alpha, or overrideAlpha when isOverrideAlpha is set, to
            // everything drawn into the layer; an alpha of 0.5 gives 127 of 255.
            canvas.saveLayerAlpha(
                bounds,
                (255 * if (isOverrideAlpha) overrideAlpha else view.alpha).toInt()
            )
            // A ViewGroup is clipped to its bounds only when it clips its children; any other view
            // is always clipped.
            if (view is ViewGroup) {
                if (view.clipChildren) {
                    canvas.clipRect(bounds)
                }
            } else {
                canvas.clipRect(bounds)
            }
            canvas.scale(view.scaleX, view.scaleY)
            canvas.save()
            // Shifts by the negative scroll offset, as a parent would, because View.draw does not
            // apply the scroll itself.
            canvas.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
            view.draw(canvas)
            // These three restores match the save, saveLayerAlpha and inner save above, so the
            // canvas ends in the state it had on entry.
            canvas.restore()
            canvas.restore()
            canvas.restore()
        }

        drawAfterView?.let {
            canvas.save()
            canvas.translate(-offsetLeft, -offsetTop)
            it.invoke(canvas, measuredWidth, measuredHeight)
            canvas.restore()
        }

    }

    fun move(
        xOffset: Float,
        yOffset: Float
    ) {
        // Offsets are measured from the translation captured at construction and do not add up:
        // with originalX 20, calling move(5, 0) twice leaves translationX at 25.
        translationX = originalX + xOffset
        translationY = originalY + yOffset
    }


    fun moveBackAnimator() {
        // Each update writes the animated Int into the drawable's alpha; when drawable is null the
        // update does nothing.
        ValueAnimator.ofInt(255, 0).apply {
            cancel()
            setIntValues()
            addUpdateListener {
                drawable?.alpha = it.animatedValue as Int
            }
            duration = 200L
            start()
        }
    }

    /**
     * Only the view and the callbacks are dropped; the drawable and the offsets keep their values.
     */
    fun onHide() {
        // 清空工作区数据
        view = null

        drawBeforeView = null
        drawAfterView = null
    }

    private val rect = RectF()

    /**
     * Read once during construction, after the constructor parameters are set, so move always
     * works from the initial translationX.
     */
    private val originalX = translationX

    private val originalY = translationY

    private val space = ResourceUtil.getDimension(R.dimen.panel_vertical_padding_bottom)

    fun setTranslation(x: Float, y: Float) {
        translationX = x
        translationY = y
    }
}
