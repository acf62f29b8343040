/*
 * Draws a drag handle: a centred rounded line over either a blur background or a themed surface
 * colour, with an optional centred rounded press highlight. Colours, the line size and the radii
 * come from XML attributes read once in init. pressFeedBackEffect runs a press animator whose
 * updates resize the highlight and call invalidate, so onDraw repaints the line and, while
 * mIsShowPressBackground is set, the highlight. changeBlurBackgroundForEditMode reapplies the blur
 * at a given alpha, using the manager that init creates.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import com.coloros.smartsidebar.R

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.animation.addListener
import app.res.ColorResources
import com.coloros.common.App
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.getPressAnimator
import com.oplus.view.ViewRootManager
import com.oplus.smartsidebar.utils.AttrColorUtil as ThemeColorUtil

class DragBarView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    private val mPaint = Paint()
    private val mRoundRect = RectF()
    private var mStrokeWith = 1f
    private var mStrokeColor = 0
    private var mRadius = 0f
    private var mLineWidth = 0f
    private var mLineHeight = 0f
    private var mLineColor = 0
    private var mLineRoundRadius = 0f
    /**
     * Highlight size has no XML attribute: it stays 0 until the press animator sets it, and the
     * height always follows the width.
     */
    private var mPressBackgroundWidth = 0f
    private var mPressBackgroundHeight = 0f
    private var mPressBackgroundColor = 0
    private var mPressBackgroundRoundRadius = 0f

    /**
     * Assigned inside a posted runnable, so it is null until that runs, and it stays null when
     * blur is disabled. changeBlurBackgroundForEditMode passes it on as it is.
     */
    private var blurDrawableManager: ViewRootManager? = null

    private var mIsShowPressBackground: Boolean = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.DragBarView)
        mStrokeColor = a.getColor(R.styleable.DragBarView_strokesColor, 0)
        mStrokeWith = a.getDimension(R.styleable.DragBarView_strokesWidth, 1f)
        mRadius = a.getDimension(R.styleable.DragBarView_roundRadius, 0f)
        mLineWidth = a.getDimension(R.styleable.DragBarView_dragLineWidth, -1f)
        mLineHeight = a.getDimension(R.styleable.DragBarView_dragLineHeight, -1f)
        mLineColor = a.getColor(R.styleable.DragBarView_dragLineColor, 0)
        mLineRoundRadius = a.getDimension(R.styleable.DragBarView_dragLineRoundRadius, 0f)
        mPressBackgroundColor =
            a.getColor(R.styleable.DragBarView_pressBackgroundColor, 0)
        mPressBackgroundRoundRadius = a.getDimension(
            R.styleable.DragBarView_pressBackgroundRoundRadius, 0f
        )
        a.recycle()

        mPaint.isAntiAlias = true

        mIsShowPressBackground = false
        if (BlurUtil.isBlurEnabled()) {
            // Posting defers the blur setup until after construction has returned.
            post {
                blurDrawableManager = BlurUtil.initBlurBackground(this, true, true)
            }
        } else {
            setBackgroundColor(
                ThemeColorUtil.getAttrColor(App.sContext, R.color.couiColorSurfaceWithCard)
            )
        }
    }

    private fun drawLine(canvas: Canvas?) {
        mPaint.color = mLineColor
        mPaint.style = Paint.Style.FILL
        // width / 2 is integer division, so odd widths lose half a pixel. For example, width 101
        // and a line width of 40 give left 30 and right 70. Clamping keeps the rect inside the
        // view when the line is larger than the view.
        val left = (width / 2 - mLineWidth / 2f).coerceAtLeast(0f)
        val top = (height / 2 - mLineHeight / 2f).coerceAtLeast(0f)
        val right = (width / 2 + mLineWidth / 2f).coerceAtMost(width.toFloat())
        val bottom = (height / 2 + mLineHeight / 2f).coerceAtMost(height.toFloat())
        mRoundRect[left, top, right] = bottom
        canvas?.drawRoundRect(mRoundRect, mLineRoundRadius, mLineRoundRadius, mPaint)
    }

    private fun drawPressBackground(canvas: Canvas?) {
        mPaint.color = mPressBackgroundColor
        mPaint.style = Paint.Style.FILL
        // Uses the same centring as drawLine. At full press the highlight is 200 by 50, so in a
        // 150 px wide view it is clamped to run from 0 to 150.
        val left = (width / 2 - mPressBackgroundWidth / 2f).coerceAtLeast(0f)
        val top = (height / 2 - mPressBackgroundHeight / 2f).coerceAtLeast(0f)
        val right = (width / 2 + mPressBackgroundWidth / 2f).coerceAtMost(width.toFloat())
        val bottom = (height / 2 + mPressBackgroundHeight / 2f).coerceAtMost(height.toFloat())
        mRoundRect[left, top, right] = bottom
        canvas?.drawRoundRect(
            mRoundRect,
            mPressBackgroundRoundRadius,
            mPressBackgroundRoundRadius,
            mPaint
        )
    }

    fun changeBlurBackgroundForEditMode(alpha: Float) {
        BlurUtil.applyBlurBackground(this, blurDrawableManager, alpha, true)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The highlight is drawn after the line, so it paints over the line where the two overlap.
        drawLine(canvas)
        if (mIsShowPressBackground) drawPressBackground(canvas)
    }

    fun pressFeedBackEffect(isPress: Boolean) {
        // Listeners are removed before cancel, so a cancel callback left from an earlier call
        // cannot run and hide the highlight that this call sets up.
        val animator = this.getPressAnimator()!!

        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()

        if (isPress) {
            mIsShowPressBackground = true
            // On press the width animates from 0 to 200 and the height from 0 to 50 (ratio 4). The
            // new line colour only shows when the first update calls invalidate.
            animator.setFloatValues(0f, PRESS_RECT_MAX_WIDTH)
            mLineColor = resources.getColor(ColorResources.coloros_ep_privacy_color)
        } else {
            // On release the width always starts from 200, so a release during an unfinished press
            // jumps to full size before shrinking.
            animator.setFloatValues(PRESS_RECT_MAX_WIDTH, 0f)
            mLineColor = resources.getColor(ColorResources.user_panel_drag_bar_color)
        }

        animator.addUpdateListener { animation: ValueAnimator ->
            mPressBackgroundWidth = animation.animatedValue as Float
            mPressBackgroundHeight = mPressBackgroundWidth / PRESS_RECT_MAX_WIDTH_HEIGHT_RATIO
            invalidate()
        }

        // Runs on end or cancel. After a release it hides the highlight and redraws; after a press
        // the highlight stays shown at its last size.
        val listener = { it: Animator ->
            if (!isPress) {
                mIsShowPressBackground = false
                invalidate()
            }
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
        }
        animator.addListener(onEnd = listener, onCancel = listener)
        animator.duration = PRESS_ANIMATION_TIME
        animator.start()
    }

    companion object {
        const val TAG = "DragBarView"
        private const val PRESS_RECT_MIN_WIDTH: Float = 0f
        private const val PRESS_RECT_MAX_WIDTH: Float = 200f
        private const val PRESS_RECT_MAX_WIDTH_HEIGHT_RATIO: Float = 4f
        /**
         * Duration in milliseconds for each direction.
         */
        private const val PRESS_ANIMATION_TIME: Long = 100
    }
}
