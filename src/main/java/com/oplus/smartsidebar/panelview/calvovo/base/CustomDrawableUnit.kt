/*
 * Animates a child view's offset box and draws that view straight onto a canvas at its offset,
 * with optional callbacks drawn before and after it. changeOffset eases the four offsets toward
 * new targets over 200 ms through the animator from getUnitAnimator(), and each frame recomputes
 * measuredWidth and measuredHeight from the view's size plus the offsets. draw reads those offsets
 * and sizes, so frames drawn during the animation follow the easing. onHide drops the view and
 * both callbacks, after which draw paints nothing.
 */
package com.oplus.smartsidebar.panelview.calvovo.base

import com.coloros.smartsidebar.R

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import com.oplus.smartsidebar.panelview.calvovo.custom.ShadowDrawable
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.getUnitAnimator

/**
 * The size, translation and alpha defaults are read from view once, at construction; with no view
 * they are 0, so alpha defaults to fully transparent.
 */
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
    var drawBeforeView: ((Canvas, Int, Int) -> Unit)? = null,
    var drawAfterView: ((Canvas, Int, Int) -> Unit)? = null,
    var drawable: ShadowDrawable? = null
) {

    /**
     * Offsets when the running animation began; every frame interpolates from these values.
     */
    private var originalOffsetLeft = 0f
    private var originalOffsetTop = 0f
    private var originalOffsetRight = 0f
    private var originalOffsetBottom = 0f

    /**
     * Targets of the running or last animation, compared against new targets while isAnimating is
     * true.
     */
    private var endOffsetLeft = 0f
    private var endOffsetTop = 0f
    private var endOffsetRight = 0f
    private var endOffsetBottom = 0f

    /**
     * Reused by every draw call as the view's bounds for the alpha layer and the clip.
     */
    private val rect = RectF()

    /**
     * Translation at construction; move() offsets from this value, not from the current
     * translation.
     */
    private val originalX = translationX
    private val originalY = translationY

    private var isAnimating = false

    /**
     * Read once at construction; draw lifts the view by this many pixels.
     */
    private val space =
        ResourceUtil.getDimensionInt(R.dimen.panel_vertical_padding_bottom)

    companion object {
        private const val showRect = false
    }

    fun changeOffset(
        endOffsetLeft: Float = offsetLeft, endOffsetTop: Float = offsetTop,
        endOffsetRight: Float = offsetRight, endOffsetBottom: Float = offsetBottom,
        flag: Boolean = false
    ) {
        // While animating, a call counts as new only if its targets differ from the pending end
        // values, otherwise only if they differ from the current offsets, so repeating the same
        // target does not restart the animation. Omitted sides default to the current, possibly
        // mid-animation, offsets.
        val canChangeOffset = if (isAnimating) (
                this.endOffsetLeft != endOffsetLeft ||
                        this.endOffsetTop != endOffsetTop ||
                        this.endOffsetRight != endOffsetRight ||
                        this.endOffsetBottom != endOffsetBottom
                ) else (
                offsetLeft != endOffsetLeft ||
                        offsetTop != endOffsetTop ||
                        offsetRight != endOffsetRight ||
                        offsetBottom != endOffsetBottom
                )

        if (canChangeOffset) {

            // Cancelling before isAnimating is set lets the previous run's cancel callback clear
            // the flag first, so it cannot clear the flag for the new run.
            this.getUnitAnimator()!!.cancel()
            isAnimating = true

            // Starting from the current values lets a retarget mid-run continue from where the
            // offsets are now instead of jumping back.
            originalOffsetLeft = this.offsetLeft
            originalOffsetTop = this.offsetTop
            originalOffsetRight = this.offsetRight
            originalOffsetBottom = this.offsetBottom

            this.endOffsetLeft = endOffsetLeft
            this.endOffsetTop = endOffsetTop
            this.endOffsetRight = endOffsetRight
            this.endOffsetBottom = endOffsetBottom

            this.getUnitAnimator()!!.setFloatValues(0f, 1f)
            this.getUnitAnimator()!!.addUpdateListener {
                val value = it.animatedValue as Float
                // Linear blend: with originalOffsetLeft 0, endOffsetLeft 20 and value 0.5,
                // offsetLeft becomes 10.
                offsetLeft =
                    originalOffsetLeft + (this.endOffsetLeft - originalOffsetLeft) * value
                offsetTop = originalOffsetTop + (this.endOffsetTop - originalOffsetTop) * value
                offsetRight =
                    originalOffsetRight + (this.endOffsetRight - originalOffsetRight) * value
                offsetBottom =
                    originalOffsetBottom + (this.endOffsetBottom - originalOffsetBottom) * value

                // Truncated to Int: a 100 px wide view with offsets 10.6 and 5 gives measuredWidth
                // 115.
                measuredWidth = ((view?.measuredWidth ?: 0) + offsetLeft + offsetRight).toInt()
                measuredHeight = ((view?.measuredHeight ?: 0) + offsetTop + offsetBottom).toInt()
            }

            this.getUnitAnimator()!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                // This listener clears the flag on normal completion; the next one clears it on
                // cancel.
                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {

                }

            })
            this.getUnitAnimator()!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })
            this.getUnitAnimator()!!.duration = 200
            this.getUnitAnimator()!!.start()
        }
    }

    fun draw(canvas: Canvas) {
        // The before callback gets a canvas shifted back by the left and top offsets, plus the
        // padded size.
        drawBeforeView?.let {
            canvas.save()
            canvas.translate(-offsetLeft, -offsetTop)
            it(canvas, measuredWidth, measuredHeight)
            canvas.restore()
        }

        view?.let { self ->
            canvas.save()
            // The view is placed at its offsets and raised by space.
            canvas.translate(offsetLeft, offsetTop - space)
            rect.set(
                0f,
                0f,
                self.measuredWidth.toFloat(),
                self.measuredHeight.toFloat(),
            )
            // Alpha is mapped to 0..255, so 0.5 gives a layer alpha of 127; overrideAlpha replaces
            // the view's own alpha only when isOverrideAlpha is set.
            canvas.saveLayerAlpha(rect, ((if (isOverrideAlpha) overrideAlpha else self.alpha) * 255).toInt())
            // A ViewGroup that does not clip its children may draw outside its bounds, so it is
            // left unclipped; every other view is clipped to its measured size.
            if ((self is ViewGroup && !self.clipChildren)) {

            } else {
                canvas.clipRect(rect)
            }
            canvas.scale(self.scaleX, self.scaleY)
            canvas.save()
            // Undoing the scroll offset lines up the scrolled content with the view's bounds, as
            // the framework does when it draws a child.
            canvas.translate(-self.scrollX.toFloat(), -self.scrollY.toFloat())
            self.draw(canvas)
            canvas.restore()

            // These two restores pair with the saveLayerAlpha and the first save, returning the
            // canvas to its state before the view was drawn.
            canvas.restore()
            canvas.restore()
        }
        drawAfterView?.let {
            // Uses the same shift as the before callback, without a save and restore around it.
            canvas.translate(-offsetLeft, -offsetTop)
            it(canvas, measuredWidth, measuredHeight)
        }
    }

    fun move(dx: Float, dy: Float) {
        // Setting from originalX means moves do not add up: with originalX 10, move(5, 0) gives 15
        // every time it is called.
        translationX = originalX + dx
        translationY = originalY + dy
    }

    fun moveBackAnimator() {
        // Makes a new animator on each call; each update passes its int value to the drawable's
        // alpha over 200 ms.
        ValueAnimator.ofInt(0xFF, 0).apply {
            cancel()
            setIntValues()
            addUpdateListener {
                val value = it.animatedValue as Int
                drawable
                    ?.setAlpha(value)
            }
            duration = 200
            start()
        }
    }

    fun onHide() {
        // draw skips every step that needs a null field; drawable is kept.
        view = null
        drawBeforeView = null
        drawAfterView = null
    }

    /**
     * Writes the translation directly and leaves originalX and originalY unchanged, so a later
     * move() still works from the construction-time values.
     */
    fun setTranslation(translationX: Float, translationY: Float) {
        this.translationX = translationX
        this.translationY = translationY
    }
}
