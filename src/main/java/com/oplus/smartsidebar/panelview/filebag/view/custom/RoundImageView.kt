/*
 * Image view that paints a background color, clips the image to a rounded shape, and draws a
 * rounded outline on top. onSizeChanged rebuilds all three paths for the new size and chooses the
 * corner style from CommonFeatureOption.getSmoothType(): a smooth corner with a weight, the Oplus
 * path adapter, or a plain rounded rectangle. Radii, colors and stroke width are read once at
 * construction, so later changes need new paths.
 */
package com.oplus.smartsidebar.panelview.filebag.view.custom

import com.coloros.smartsidebar.R

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.coloros.common.utils.CommonFeatureOption
import com.oplus.graphics.OplusPath
import com.oplus.graphics.OplusPathAdapter

class RoundImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    private val mContentPath: Path = Path()//画内容区域
    private val mBackgroundPath: Path = Path()//背景区的可见区域
    /**
     * A stroke is centered on its path, and this path runs along the view's edge, so half of
     * mStrokesWidth lies outside the bounds.
     */
    private val mStrokesPath: Path = Path()//描边区域
    private val mStrokesPaint: Paint = Paint() //描边相关paint
    private var mBgColor = Color.WHITE   //默认背景区填充颜色
    private var mStrokesColor = Color.WHITE//描边颜色,默认为白色
    private val mStrokesWidth: Float//描边宽度
    private var mRadius = 0f                //圆角半径
    private var mSmoothRadius = 0f //超级圆角半径
    private var mSmoothRadiusWeight = 0f//超级圆角平滑参数
    /**
     * Order matters: background first, then the clipped image over it, and the outline last so
     * nothing covers it.
     */
    override fun onDraw(canvas: Canvas) {
        //先背景颜色
        canvas.save()
        canvas.clipPath(mBackgroundPath)
        canvas.drawColor(mBgColor)
        canvas.restore()
        //裁剪圆形的显示区域
        canvas.save()
        canvas.clipPath(mContentPath)
        super.onDraw(canvas)
        canvas.restore()
        //画边框
        canvas.drawPath(mStrokesPath, mStrokesPaint)
    }

    //在尺寸变化的时候，计算出基本的内容显示的区域
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mContentPath.reset()
        val rectF = RectF(0f, 0f, w.toFloat(), h.toFloat())
        // The smooth type is read separately for each of the three paths.
        when (CommonFeatureOption.getSmoothType()) {
            TYPE_SMOOTH -> {
                val mOplusPath = OplusPath(mContentPath)
                mOplusPath.addSmoothRoundRect(
                    rectF,
                    mSmoothRadius,
                    mSmoothRadius,
                    mSmoothRadiusWeight,
                    Path.Direction.CW
                )
            }
            // This style uses mRadius, not mSmoothRadius, ignores the weight, and winds
            // counter-clockwise.
            TYPE_OPLUS -> {
                val mOplusPathAdapter = OplusPathAdapter(mContentPath, INTERPOLATOR_NONE)
                mOplusPathAdapter.addSmoothRoundRect(rectF, mRadius, mRadius, Path.Direction.CCW)
            }
            else -> {
                mContentPath.addRoundRect(rectF, mRadius, mRadius, Path.Direction.CW)
            }
        }

        //计算背景内容可显示的区域
        mBackgroundPath.reset()
        // Inset by 1 px on every side. For example, a 100×60 view gets a background rect from
        // (1,1) to (99,59), just inside the content and outline shapes.
        val bgRectF = RectF(1f, 1f, (w - 1).toFloat(), (h - 1).toFloat())
        when (CommonFeatureOption.getSmoothType()) {
            TYPE_SMOOTH -> {
                val mOplusPath = OplusPath(mBackgroundPath)
                mOplusPath.addSmoothRoundRect(
                    bgRectF,
                    mSmoothRadius,
                    mSmoothRadius,
                    mSmoothRadiusWeight,
                    Path.Direction.CW
                )
            }
            TYPE_OPLUS -> {
                val mOplusPathAdapter = OplusPathAdapter(mBackgroundPath, INTERPOLATOR_NONE)
                mOplusPathAdapter.addSmoothRoundRect(bgRectF, mRadius, mRadius, Path.Direction.CCW)
            }
            else -> {
                mBackgroundPath.addRoundRect(bgRectF, mRadius, mRadius, Path.Direction.CW)
            }
        }
        //计算描边可显示的区域
        mStrokesPath.reset()
        // Same rectangle as the content path, so the outline traces the image's clip edge.
        val rectFStrokes = RectF(0f, 0f, w.toFloat(), h.toFloat())
        when (CommonFeatureOption.getSmoothType()) {
            TYPE_SMOOTH -> {
                val mOplusPath = OplusPath(mStrokesPath)
                mOplusPath.addSmoothRoundRect(
                    rectFStrokes,
                    mSmoothRadius,
                    mSmoothRadius,
                    mSmoothRadiusWeight,
                    Path.Direction.CW
                )
            }
            TYPE_OPLUS -> {
                val mOplusPathAdapter = OplusPathAdapter(mStrokesPath, INTERPOLATOR_NONE)
                mOplusPathAdapter.addSmoothRoundRect(
                    rectFStrokes,
                    mRadius,
                    mRadius,
                    Path.Direction.CCW
                )
            }
            else -> {
                mStrokesPath.addRoundRect(rectFStrokes, mRadius, mRadius, Path.Direction.CW)
            }
        }
    }

    companion object {
        /**
         * Compared with getSmoothType(); any other value falls back to a plain rounded rectangle.
         */
        const val TYPE_SMOOTH = 1
        const val TYPE_OPLUS = 2
        const val INTERPOLATOR_NONE = 1
    }

    init {
        val res = context.resources
        // The stroke width comes from a fixed dimension resource, not from the view's attributes.
        mStrokesWidth = res.getDimension(R.dimen.round_imageView_stroke_width)
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView)
        // Missing attributes give radius 0, which means square corners in every style, and weight
        // 0.
        mRadius = array.getDimension(R.styleable.RoundImageView_roundRadius, 0f)
        mSmoothRadius = array.getDimension(R.styleable.RoundImageView_smoothRadius, 0f)
        mSmoothRadiusWeight =
            array.getFloat(R.styleable.RoundImageView_smoothRadiusWeight, 0f)
        mBgColor = array.getColor(R.styleable.RoundImageView_bgColor, mBgColor)
        mStrokesColor = array.getColor(R.styleable.RoundImageView_strokesColor, mStrokesColor)
        // The typed array is recycled once all attributes are read, before the paint is set up.
        array.recycle()

        mStrokesPaint.isAntiAlias = true
        mStrokesPaint.strokeWidth = mStrokesWidth
        mStrokesPaint.style = Paint.Style.STROKE
        mStrokesPaint.color = mStrokesColor
    }
}
