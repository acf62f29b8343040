/*
 * Draws an outline on top of the normal button rendering, using a path from StrokePathBuilder
 * built around a rectangle that onLayout shrinks inward by half the stroke width. While the button
 * is enabled the outline uses the color from setStrokeColor, and while disabled it uses a color
 * read from the button's styled attributes. The stroke width is read once, from a dimension
 * resource, when the view is constructed.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import com.coloros.smartsidebar.R
import com.garberex.appcompat.button.COUIButton

class CustomButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.buttonStyle
) : COUIButton(context, attrs, defStyleAttr) {

    private var mStrokePaint = Paint()
    private val mTmpRect = Rect()
    private val mStrokeRect = Rect()
    private var mStrokeColor = 0
    private var mStrokeWidth = 0f
    private var mDisabledColor = 0

    init {
        mStrokePaint.isAntiAlias = true
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.COUIButton,
            defStyleAttr,
            0
        )
        // color used for the stroke while the button is disabled
        mDisabledColor = a.getColor(7, 0)
        a.recycle()
        mStrokeWidth = context.resources.getDimension(R.dimen.coui_bordless_btn_stroke_width)
    }

    /**
     * The color is only read in onDraw, so it shows on the next redraw.
     */
    fun setStrokeColor(color: Int) {
        mStrokeColor = color
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val saveCount = canvas.save()
        // Reverses the scroll offset so the outline stays fixed to the view frame while the
        // content scrolls.
        canvas.translate(scrollX.toFloat(), scrollY.toFloat())
        // Chosen on every draw, so changing the enabled state switches the outline color at the
        // next redraw.
        val mStrokeColor = if (isEnabled) mStrokeColor else mDisabledColor
        mStrokePaint.color = mStrokeColor
        mStrokePaint.strokeWidth = mStrokeWidth
        mStrokePaint.style = Paint.Style.STROKE
        // The corner radius is half the inset height minus the stroke width, which gives a pill
        // shape; for a 100x40 view with a stroke of 2, the rect is (1,1,99,39) and the radius is
        // 19 - 2 = 17.
        canvas.drawPath(
            StrokePathBuilder.getInstance().createStrokePath(
                mStrokeRect, (mStrokeRect.bottom - mStrokeRect.top).toFloat() / 2
                        - mStrokeWidth
            ), mStrokePaint
        )
        canvas.restoreToCount(saveCount)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // mTmpRect keeps top and left at 0, so it holds the view's own local bounds.
        mTmpRect.right = width
        mTmpRect.bottom = height

        // A stroke is centered on its path, so insetting by half the width keeps the whole line
        // inside the view; toInt() truncates fractional halves.
        mStrokeRect.top = (mTmpRect.top + mStrokeWidth / 2).toInt()
        mStrokeRect.left = (mTmpRect.left + mStrokeWidth / 2).toInt()
        mStrokeRect.right = (mTmpRect.right - mStrokeWidth / 2).toInt()
        mStrokeRect.bottom = (mTmpRect.bottom - mStrokeWidth / 2).toInt()
    }
}
