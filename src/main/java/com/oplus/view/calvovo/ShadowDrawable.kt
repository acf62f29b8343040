/*
 * Draws a rounded rectangle in bgColor and, when isOutSide is true, a drop shadow beneath it. When
 * isOutSide is true, setBounds insets the shadow rectangle by shadowRadius and shifts it up by
 * offsetY, then grows the background rectangle by mBgRectExtra on each side. Otherwise both
 * rectangles cover the area from the origin to the right and bottom bounds. isOutSide must be set
 * before setBounds, because the rectangles are computed only there, and draw needs setBounds to
 * have run first.
 */
package com.oplus.view.calvovo

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.coloros.smartsidebar.R
import com.oplus.view.utils.ResourceUtil

class ShadowDrawable(
    private val shadowColor: Int,
    private val bgColor: Int,
    private val shadowRadius: Int
) : Drawable() {

    private var mRecF: RectF? = null
    private var mBgRecF: RectF? = null
    private var offsetX: Int = 0
    /**
     * Vertical shadow offset, also subtracted from the shadow rectangle's top and bottom in
     * setBounds.
     */
    private val offsetY = ResourceUtil.getDimension(R.dimen.panel_vertical_padding_bottom)
    private val mBgRectExtra = 2
    private val mShadowPaint = Paint()
    private val mPaint = Paint()
    var isOutSide = false

    init {
        // The paint's own fill is transparent, so only its shadow layer shows.
        mShadowPaint.color = Color.TRANSPARENT
        mShadowPaint.isAntiAlias = true
        mShadowPaint.setShadowLayer(shadowRadius.toFloat(), offsetX.toFloat(), offsetY.toFloat(), shadowColor)
        mShadowPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)

        mPaint.color = bgColor
        mPaint.isAntiAlias = true
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        mRecF = if (isOutSide) {
            // Example: bounds 0,0,200,100 with radius 10, offsetY 6 and offsetX 0 give a shadow
            // rectangle of 10,4,190,84.
            RectF(
                (left + shadowRadius - offsetX).toFloat(),
                (top + shadowRadius - offsetY).toFloat(),
                (right - shadowRadius - offsetX).toFloat(),
                (bottom - shadowRadius - offsetY).toFloat()
            )
        } else {
            RectF(0f, 0f, right.toFloat(), bottom.toFloat())
        }
        mBgRecF = if (isOutSide) {
            // With the same example, the background becomes 8,2,192,86, two pixels larger on every
            // side.
            RectF(
                mRecF!!.left - mBgRectExtra,
                mRecF!!.top - mBgRectExtra,
                mRecF!!.right + mBgRectExtra,
                mRecF!!.bottom + mBgRectExtra
            )
        } else {
            RectF(0f, 0f, right.toFloat(), bottom.toFloat())
        }
    }

    override fun draw(canvas: Canvas) {
        if (isOutSide) {
            // The shadow is drawn first, so the background is painted over it.
            canvas.drawRoundRect(mRecF!!, shadowRadius.toFloat(), shadowRadius.toFloat(), mShadowPaint)
        }
        canvas.drawRoundRect(mBgRecF!!, shadowRadius.toFloat(), shadowRadius.toFloat(), mPaint)
    }

    override fun setAlpha(alpha: Int) {
        // Alpha is applied to both paints, so the shadow fades together with the background.
        mShadowPaint.alpha = alpha
        mPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mShadowPaint.colorFilter = colorFilter
    }

    @Suppress("deprecation")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
