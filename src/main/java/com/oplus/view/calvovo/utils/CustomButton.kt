/*
 * A COUIButton that draws a rounded outline on top of its normal rendering. onLayout computes the
 * outline rectangle, inset by half the stroke width. onDraw strokes a pill-shaped path along that
 * rectangle, using the stroke colour when enabled and the disabled colour when disabled.
 */
package com.oplus.view.calvovo.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import com.coloros.smartsidebar.R
import com.garberex.appcompat.button.COUIButton
import shape.RoundRectUtil
import res.CouiStyleable

class CustomButton @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = R.attr.buttonStyle)
    : COUIButton(context, attributeSet, defStyle) {

    private var mStrokePaint = Paint()
    private val mTmpRect = Rect()
    private val mStrokeRect = Rect()
    /**
     * Stays 0, which is a fully transparent stroke, until setStrokeColor is called.
     */
    private var mStrokeColor: Int = 0
    private var mDisabledColor = 0
    private var mStrokeWidth = 0f

    init {
        mStrokePaint.isAntiAlias = true
        var readArrayStyle = context.obtainStyledAttributes(attributeSet, CouiStyleable.COUIButton,
            defStyle, 0)
        // Reads the styleable entry at index 4 of CouiStyleable.COUIButton and falls back to 0
        // when it is absent.
        this.mDisabledColor = readArrayStyle.getColor(4, 0)
        // The TypedArray must be recycled once it has been read.
        readArrayStyle.recycle()
        mStrokeWidth = context.resources.getDimension(R.dimen.coui_bordless_btn_stroke_width)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val restoreCount = canvas.save()
        // Offsets the canvas by the scroll position, so the outline stays on the view's bounds.
        canvas.translate(scrollX.toFloat(), scrollY.toFloat())
        mStrokePaint.color = if (isEnabled) mStrokeColor else mDisabledColor
        mStrokePaint.strokeWidth = mStrokeWidth
        mStrokePaint.style = Paint.Style.STROKE
        RoundRectUtil.getInstance().run {
            // The radius is half the rectangle's height minus the stroke width. For example,
            // height 40 and stroke 2 give the rectangle 1..39, so the radius is 19 - 2 = 17.
            canvas.drawPath(this.getPath(mStrokeRect, (mStrokeRect.bottom - mStrokeRect.top)/ 2f - mStrokeWidth), mStrokePaint)
        }
        canvas.restoreToCount(restoreCount)
    }

    override fun onLayout(isChanged: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(isChanged, left, top, right, bottom)
        // mTmpRect's left and top stay 0, so the rectangle covers the view in local coordinates.
        mTmpRect.right = width
        mTmpRect.bottom = height
        mStrokeRect.apply {
            this.top = (mTmpRect.top + mStrokeWidth / 2).toInt()
            this.left = (mTmpRect.left + mStrokeWidth / 2).toInt()
            this.right = (mTmpRect.right - mStrokeWidth / 2).toInt()
            this.bottom = (mTmpRect.bottom - mStrokeWidth / 2).toInt()
        }
    }

    /**
     * Does not invalidate the view, so the new colour shows on the next draw.
     */
    fun setStrokeColor(color: Int) {
        this.mStrokeColor = color
    }
}
