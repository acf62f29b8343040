/*
 * Draws a folder preview as an ImageView with two extra bitmap layers. The background layer is
 * drawn opaque, and lastShowBitmap is drawn on top of it through a paint whose alpha is animated.
 * Assigning lastShowBitmap fades it in, and disable fades it out. Setting background clears the
 * overlay and re-enables the view.
 */
package com.oplus.view.calvovo.allapp

import android.animation.Animator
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
import com.oplus.view.calvovo.userpanel.UserPanelView
import com.oplus.view.utils.getCommonAnimator

@SuppressLint("AppCompatCustomView")
class AppFolderView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    var background: Bitmap? = null
        set(value) {
            field = value
            isEnabled = true
            // This assignment goes through the lastShowBitmap setter, so it also starts a 0 to 1
            // fade even though nothing is left to draw.
            lastShowBitmap = null
            invalidate()
        }
    var lastShowBitmap: Bitmap? = null
        set(value) {
            field = value
            isEnabled = true
            startAlphaAnimation(0f, 1f)
        }
    private var mPaint = Paint()

    init {
        mPaint.apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            isAntiAlias = true
        }
        // Force dark is turned off so the system does not recolor the drawn bitmaps.
        isForceDarkAllowed = false
    }

    private fun startAlphaAnimation(startAlpha: Float, endAlpha: Float) {
        DebugLog.d(TAG, "startAlphaAnimation $startAlpha $endAlpha")
        val start = startAlpha.coerceIn(0f, 1f)
        val end = endAlpha.coerceIn(0f, 1f)

        // Listeners are removed before cancel, so an earlier run's doLast does not fire and
        // overwrite the alpha for the new run.
        val anim = getCommonAnimator()
        anim?.run {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            setFloatValues(start, end)
            addUpdateListener {
                val value = it.animatedValue as Float
                // For example, a value of 0.5 gives an alpha of 127 out of 255.
                mPaint.alpha = (value * MAX_ALPHA).toInt()
                invalidate()
            }
            // This pins the exact target alpha whether the animation ends or is cancelled, so
            // rounding in the last frame cannot leave a partial fade.
            val doLast = {
                mPaint.alpha = (MAX_ALPHA * end).toInt()
                invalidate()
                DebugLog.d(TAG, "doLast invalidate ${mPaint.alpha}")
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    doLast()
                }

                override fun onAnimationCancel(animation: Animator) {
                    doLast()
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            duration = 400L
            interpolator = UserPanelView.ENTER_EDIT_INTERPOLATOR
        }
        anim?.start()
    }

    fun disable() {
        DebugLog.d(TAG, "disable")
        isEnabled = false
        startAlphaAnimation(1f, 0f)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        background?.run { canvas?.drawBitmap(this, 0f, 0f, null) }
        // Only this layer uses mPaint, so the animated alpha affects the overlay and never the
        // background.
        lastShowBitmap?.run { canvas?.drawBitmap(this, 0f, 0f, mPaint) }
    }

    companion object {
        const val TAG = "AppFolderView"
        const val MAX_ALPHA = 0xff
    }
}
