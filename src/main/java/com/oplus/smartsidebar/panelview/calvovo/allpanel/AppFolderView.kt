/*
 * Draws an overlay bitmap over a background bitmap and fades the overlay in or out. Setting
 * lastShowBitmap to a different value fades it in over 400 ms. disable fades it out and turns the
 * view off. Setting background clears the overlay, and both setters re-enable the view. onDraw
 * paints the ImageView content, then the background with no paint, then the overlay with mPaint,
 * whose alpha the running animator updates.
 */
package com.oplus.smartsidebar.panelview.calvovo.allpanel

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.ImageView

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import com.oplus.smartsidebar.utils.getAddAnimator

@SuppressLint("AppCompatCustomView")
class AppFolderView(context: Context, attributeSet: AttributeSet?) :
    ImageView(context, attributeSet) {
    companion object {
        const val TAG = "AppFolderView"
        const val MAX_ALPHA = 255
    }

    private var mPaint = Paint()

    init {
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        mPaint.isAntiAlias = true
        // Stops system force-dark from recolouring the drawn bitmaps.
        isForceDarkAllowed = false
    }

    private fun startAlphaAnimation(fromAlpha: Float, toAlpha: Float) {
        DebugLog.d(TAG, "startAlphaAnimation $fromAlpha $toAlpha")
        val fromV = fromAlpha.coerceIn(0f, 1f)
        val toV = toAlpha.coerceIn(0f, 1f)
        // If the extension returns null, no animation runs and the alpha stays unchanged.
        var va: ValueAnimator? = this.getAddAnimator()
        va?.apply {
            // Listeners are removed before cancel so that cancelling a previous run does not call
            // its doLast and overwrite the alpha with the old target.
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            setFloatValues(fromV, toV)
            addUpdateListener {
                // Maps the 0..1 value onto 0..255, for example 0.5 gives 127.
                mPaint.alpha =
                    ((it.animatedValue as Float) * MAX_ALPHA).toInt()
                invalidate()
            }
            // Runs on end and on outside cancel so the paint settles on the exact target alpha: 0
            // after disable, 255 after a fade-in.
            fun doLast(p0: Animator) {
                mPaint.alpha = (MAX_ALPHA * toV).toInt()
                invalidate()
                removeAllUpdateListeners()
                removeAllListeners()
                DebugLog.d(TAG, "doLast invalidate ${mPaint.alpha}")
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    doLast(p0)
                }

                override fun onAnimationCancel(p0: Animator) {
                    doLast(p0)
                }

                override fun onAnimationRepeat(p0: Animator) {}
            })
            duration = 400
            interpolator = UserPanelView.ENTER_EDIT_INTERPOLATOR
            start()
        }
    }

    fun disable() {
        DebugLog.d(TAG, "disable")
        isEnabled = false
        startAlphaAnimation(1f, 0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        background?.let {
                // Drawn at the top-left corner, unscaled.
                canvas.drawBitmap(it, 0f, 0f, null) }
        lastShowBitmap?.let { canvas.drawBitmap(it, 0f, 0f, mPaint)}
    }

    // Getter renamed on the JVM so it does not clash with View.getBackground()
    @get:JvmName("getBackgroundBitmap")
    var background: Bitmap? = null
        set(value) {
            field = value
            isEnabled = true
            // This goes through the lastShowBitmap setter, so an overlay that was showing starts a
            // fade-in before it is cleared.
            lastShowBitmap = null
            invalidate()
        }

    var lastShowBitmap:Bitmap? = null
        set(value) {
            isEnabled = true
            if (value != field) {
                startAlphaAnimation(0f, 1f)
            }
            field = value
        }
}
