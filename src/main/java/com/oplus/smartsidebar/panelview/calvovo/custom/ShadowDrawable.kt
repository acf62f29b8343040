/*
 * Paints a rounded panel background and, when isOutSide is set, a blurred shadow beneath it.
 * setBounds turns the bounds into the two rectangles that draw uses, so setBounds must run before
 * draw, and isOutSide must be set before setBounds to take effect. The shadow paint has a
 * transparent fill and a shadow layer, so only the blur shows. Both shapes use shadowRadius as
 * their corner radius.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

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
import com.oplus.smartsidebar.utils.ResourceUtil

/**
 * 阴影背景绘制（绘制阴影+背景实现）
 *
 * @param shadowColor 阴影颜色
 * @param bgColor 背景颜色
 * @param shadowRadius 阴影模糊半径
 */
class ShadowDrawable(private val shadowColor: Int, private val bgColor: Int, private val shadowRadius: Int) : Drawable() {

    /**
     * Vertical shadow offset, read from a dimension resource. setBounds lifts the outside shape by
     * the same amount.
     */
    private val offsetY =
        ResourceUtil.getDimensionInt(R.dimen.panel_vertical_padding_bottom).toInt()

    // 绘制阴影偏移量
    private var offsetX = 0

    // 扩大背景范围
    private val mBgRectExtra = 2

    private var mRecF: RectF? = null
    private var mBgRecF: RectF? = null

    var isOutSide = false

    private val mShadowPaint: Paint = Paint()
    private val mPaint = Paint()

    /**
     * The shadow's radius, offsets and color are fixed here, at construction.
     */
    init {
        mShadowPaint.apply {
            color = Color.TRANSPARENT
            isAntiAlias = true
            setShadowLayer(shadowRadius.toFloat(), offsetX.toFloat(), offsetY.toFloat(), shadowColor)

            xfermode = (PorterDuffXfermode(PorterDuff.Mode.DST_ATOP))
        }

        mPaint.apply {
            color = bgColor
            isAntiAlias = true
        }
    }

    /**
     * 进行阴影绘制
     */
    override fun draw(canvas: Canvas) {
        if (isOutSide) {
            canvas.drawRoundRect(mRecF!!, shadowRadius.toFloat(), shadowRadius.toFloat(), mShadowPaint)
        }
        canvas.drawRoundRect(mBgRecF!!, shadowRadius.toFloat(), shadowRadius.toFloat(), mPaint)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        mShadowPaint.alpha = alpha
        mPaint.alpha = alpha
    }

    /**
     * 绑定大小信息，更新绘制范围
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        // 绘制起始点规划
        mRecF = if (isOutSide) {
            RectF(
                left + shadowRadius - offsetX.toFloat(),
                top + shadowRadius - offsetY.toFloat(),
                right - shadowRadius - offsetX.toFloat(),
                bottom - shadowRadius - offsetY.toFloat()
            )
        } else {
            // Inside mode spans from the origin to right and bottom, ignoring left and top.
            RectF(0f, 0f, right.toFloat(), bottom.toFloat())
        }

        // 背景范围规划
        mBgRecF = if (isOutSide) {
            // Grows the background by mBgRectExtra on each side; with the example above this gives
            // (8,2,92,66).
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

    /**
     * Only the shadow paint takes the filter, so the background color is left unchanged.
     */
    override fun setColorFilter(filter: ColorFilter?) {
        mShadowPaint.colorFilter = filter
    }
}
