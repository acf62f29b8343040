/*
 * Draws a rounded card for the top item, either a bitmap or a single child view, with zero, one or
 * two narrower cards peeking out below it. onMeasure computes the card rectangles from the padded
 * size, the attributes and the stacking count. onLayout then uses them to place the child, and
 * dispatchDraw uses them to paint. The two setters choose the top content and derive the stacking
 * count from an item count. onMeasure must run before layout or drawing, because both index into
 * the rectangle list it fills. Drawing composites in offscreen layers, using SRC_IN for the bitmap
 * and DST_OVER for the back cards.
 */
package com.oplus.smartsidebar.panelview.privivex.view

import com.coloros.smartsidebar.R

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.coloros.calvovo.utils.DebugLog

import graphics.DrawableBitmapUtils

/**
 * Shows the top transfer dock item (a bitmap or a view) with up to two stacked layers drawn
 * behind it.
 */
class PriviVexStackView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {

    /**
     * Size in pixels, set from the measure spec in onMeasure and again from the layout bounds in
     * onLayout; it bounds every saveLayer call.
     */
    private var mWidth = 0

    private var mHeight = 0

    /**
     * Destination-over mode: back cards drawn with it land behind pixels already in the layer, so
     * a card drawn earlier stays in front.
     */
    private var mDuffXDstOverFerMode: PorterDuffXfermode? = null

    /**
     * Vertical offset between the tops of successive cards; it is 0 when the attribute is unset,
     * so the cards then fully overlap.
     */
    private var mStackingLayerDistance = DEFAULT_VALUE

    private var mStackingLayerRadius = DEFAULT_VALUE

    private var mStackingLayerBgColor = DEFAULT_VALUE.toInt()

    /**
     * Fill colour used only for the card at STACKING_LAYER_BOTTOM; the other cards use
     * mStackingLayerBgColor.
     */
    private var mStackingLayerSecondBgColor = DEFAULT_VALUE.toInt()

    private val mPaint = Paint()

    private val mPath = Path()

    /**
     * Card rectangles indexed by STACKING_LAYER_TOP, MIDDLE and BOTTOM, rebuilt in onMeasure with
     * one entry per card (stacking count plus one).
     */
    private val mStakingLayerRectS = mutableListOf<RectF>()

    private var mStackingLayerShadowY = DEFAULT_SHADOW_Y

    private var mStackingLayerShadowX = DEFAULT_SHADOW_X

    private var mStackingLayerShadowColor = DEFAULT_VALUE.toInt()

    private var mStackingLayerShadowRadius = DEFAULT_SHADOW_RADIUS

    /**
     * Width factor applied per card step: with 0.9 the middle card is 90% and the bottom card 81%
     * of the top card's width.
     */
    private var mStackingScaleRatio = DEFAULT_SCALE_RATIO

    /**
     * Number of cards behind the top one, clamped by the setters to 0..MAX_STACKING_COUNT; it
     * picks which refresh branch and which draw branch run.
     */
    private var mStackingCount = DEFAULT_STACKING_COUNT

    private var mCurrentTopUsedType = TOP_USED_TYPE_BITMAP

    /**
     * Source-in mode, so the top bitmap only paints where the rounded fill already covers the
     * layer.
     */
    private var mDuffXSrcInFerMode: PorterDuffXfermode? = null

    private var mTopStackBitmap: Bitmap? = null

    private var mTopView: View? = null

    /**
     * Sub-rectangle of mTopStackBitmap sampled when drawing, cropped by calculateRelateRect to the
     * top card's aspect ratio.
     */
    private val mTopStackingRect = Rect()

    /**
     * When false, dispatchDraw skips the back cards and draws the children without the rounded
     * clip.
     */
    private var isShowStackingView = true

    /**
     * Starts from the dimension resource, but initAttrs replaces it with the
     * stackingTopLayerHeight attribute, or with 0 when that attribute is absent.
     */
    private var mStackingSingHeight: Float =
        context.resources.getDimension(R.dimen.transfer_dock_item_height)

    init {
        // Software rendering, so that the Paint shadow layer on stroked paths and the xfermode
        // compositing in offscreen layers are drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        mDuffXDstOverFerMode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        mDuffXSrcInFerMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        mPaint.isAntiAlias = true
        initAttrs(attributeSet)
    }

    /**
     * Returns a centred crop of a width x height source that has the same aspect ratio as rectF.
     * Example: source 300x100 with a 2:1 rectF gives tmp 2; 100*2=200 fits in 300, so the rect is
     * (50, 0, 250, 100). Source 100x100 with the same rectF fails the first test, and 100/2=50
     * gives (0, 25, 100, 75).
     */
    private fun calculateRelateRect(
        height: Int,
        width: Int,
        rectF: RectF
    ): Rect {
        val rect = Rect()
        val tmp = rectF.width() / rectF.height()
        if (height * tmp <= width) {
            rect.set(
                ((width - height * tmp) / 2).toInt(),
                0,
                ((width - height * tmp) / 2 + height * tmp).toInt(),
                height
            )
        } else if (width / tmp <= height) {
            rect.set(
                0,
                ((height - width / tmp) / 2).toInt(),
                width,
                ((height - width / tmp) / 2 + width / tmp).toInt()
            )
        }
        return rect
    }

    /**
     * Fills the card at index with its colour, then strokes a rounded path inset by
     * DEFAULT_SHADOW_OFFSET on each side with a shadow layer, so the shadow falls around the card
     * edge. Under DST_OVER both the fill and the shadow only show where nothing has been drawn
     * yet.
     */
    private fun drawBackStackingLayer(canvas: Canvas, index: Int) {
        mPaint.style = Paint.Style.FILL
        mPaint.color = mStackingLayerBgColor
        if (index == STACKING_LAYER_BOTTOM) {
            mPaint.color = mStackingLayerSecondBgColor
        }
        canvas.drawRoundRect(
            mStakingLayerRectS[index],
            mStackingLayerRadius,
            mStackingLayerRadius,
            mPaint
        )

        // draw round shadow
        val shadowRectF = RectF(
            mStakingLayerRectS[index].left + DEFAULT_SHADOW_OFFSET,
            mStakingLayerRectS[index].top + DEFAULT_SHADOW_OFFSET,
            mStakingLayerRectS[index].right - DEFAULT_SHADOW_OFFSET,
            mStakingLayerRectS[index].bottom - DEFAULT_SHADOW_OFFSET
        )

        mPath.reset()
        mPath.addRoundRect(
            shadowRectF,
            mStackingLayerRadius,
            mStackingLayerRadius,
            Path.Direction.CCW
        )
        mPaint.setShadowLayer(
            mStackingLayerShadowRadius,
            mStackingLayerShadowX,
            mStackingLayerShadowY,
            mStackingLayerShadowColor
        )

        // The shadow is cast by a stroked outline; clearShadowLayer afterwards stops the shared
        // mPaint carrying the shadow into later draws.
        mPaint.style = Paint.Style.STROKE
        canvas.drawPath(
            mPath,
            mPaint
        )
        mPaint.clearShadowLayer()
    }

    /**
     * Draws the bitmap clipped to the top card's rounded corners. Inside its own layer the rounded
     * rect is filled first, then the bitmap is drawn with SRC_IN so that only covered pixels take
     * the bitmap. When no bitmap is set it only saves and restores a layer.
     */
    private fun drawTopStackingLayerBitmap(canvas: Canvas) {
        val layerId =
            canvas.saveLayer(0f, 0f, mWidth.toFloat(), mHeight.toFloat(), mPaint)
        mTopStackBitmap?.let {
            mPaint.xfermode = null
            mPaint.style = Paint.Style.FILL
            mPaint.color = mStackingLayerBgColor
            canvas.drawRoundRect(
                mStakingLayerRectS[STACKING_LAYER_TOP],
                mStackingLayerRadius,
                mStackingLayerRadius,
                mPaint
            )
            mPaint.xfermode = mDuffXSrcInFerMode
            canvas.drawBitmap(it, mTopStackingRect, mStakingLayerRectS[STACKING_LAYER_TOP], mPaint)
            DebugLog.d(
                TAG,
                "drawTopStackingLayerBitmap ${mStakingLayerRectS[STACKING_LAYER_TOP]} " +
                        "$mTopStackingRect"
            )
            // Clears the mode so the shared paint does not apply SRC_IN to later draws.
            mPaint.xfermode = null
        }
        canvas.restoreToCount(layerId)
    }

    /**
     * Reads the PriviVexStackingView styleable; dimensions fall back to 0 or to the shadow
     * defaults, and colours fall back to 0 (fully transparent).
     */
    private fun initAttrs(attributeSet: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.PriviVexStackingView
        )
        mStackingLayerDistance = typedArray.getDimension(
            R.styleable.PriviVexStackingView_stackingLayerDistance,
            DEFAULT_VALUE
        )

        mStackingLayerRadius = typedArray.getDimension(
            R.styleable.PriviVexStackingView_stackingLayerRadius,
            DEFAULT_VALUE
        )

        mStackingLayerBgColor = typedArray.getColor(
            R.styleable.PriviVexStackingView_stackingLayerColor, 0
        )

        mStackingLayerSecondBgColor = typedArray.getColor(
            R.styleable.PriviVexStackingView_stackingLayerSecondColor, 0
        )

        mStackingLayerShadowColor = typedArray.getColor(
            R.styleable.PriviVexStackingView_stackingLayerShadowColor, 0
        )

        mStackingLayerShadowY =
            typedArray
                .getDimension(
                    R.styleable.PriviVexStackingView_stackingLayerShadowY,
                    DEFAULT_SHADOW_Y
                )

        mStackingLayerShadowX =
            typedArray
                .getDimension(
                    R.styleable.PriviVexStackingView_stackingLayerShadowX,
                    DEFAULT_SHADOW_X
                )

        mStackingLayerShadowRadius =
            typedArray
                .getDimension(
                    R.styleable.PriviVexStackingView_stackingLayerShadowRadius,
                    DEFAULT_SHADOW_RADIUS
                )

        mStackingScaleRatio =
            typedArray
                .getFloat(
                    R.styleable.PriviVexStackingView_stackingScaleRatio,
                    DEFAULT_SCALE_RATIO
                )

        mStackingSingHeight = typedArray.getDimension(
            R.styleable.PriviVexStackingView_stackingTopLayerHeight,
            DEFAULT_VALUE
        )

        // The TypedArray must be recycled after reading, and no values may be read from it
        // afterwards.
        typedArray.recycle()
    }

    /**
     * With no back cards, the top card fills the whole padded area instead of using
     * mStackingSingHeight.
     */
    private fun refreshOneLayerSize() {
        val firstLayerRectF = RectF(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (mWidth - paddingRight).toFloat(),
            (mHeight - paddingBottom).toFloat()
        )
        mStakingLayerRectS.add(STACKING_LAYER_TOP, firstLayerRectF)
    }

    /**
     * Clears and refills the card list for the current mStackingCount, then recomputes the bitmap
     * crop against the top card; call it only once mWidth and mHeight hold the new size.
     */
    private fun refreshSize() {
        mStakingLayerRectS.clear()
        when (mStackingCount) {
            DEFAULT_STACKING_COUNT -> {
                refreshOneLayerSize()
            }
            1 -> {
                refreshTwoLayerSize()
            }
            MAX_STACKING_COUNT -> {
                refreshThreeLayerSize()
            }
        }
        // calculateRelateRect takes height first, so the bitmap's height and width are passed in
        // that order.
        if (mTopStackBitmap != null) {
            mTopStackingRect
                .set(
                    calculateRelateRect(
                        mTopStackBitmap!!.height,
                        mTopStackBitmap!!.width,
                        mStakingLayerRectS[STACKING_LAYER_TOP]
                    )
                )
        }
    }

    /**
     * Builds three cards of height mStackingSingHeight, each one mStackingLayerDistance lower and
     * narrowed by the scale ratio around the same centre. Example: with available width 300 and
     * ratio 0.9, the middle card is 270 wide with a left inset of 15. The bottom card is 243 wide
     * with a further inset of 13.5, so all three share the centre line.
     */
    private fun refreshThreeLayerSize() {
        val availableWidth = (mWidth - paddingLeft - paddingRight).toFloat()
        val firstLayerRectF = RectF(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            paddingLeft + availableWidth,
            paddingTop + mStackingSingHeight
        )
        DebugLog
            .d(
                TAG,
                "refreshThreeLayerSize mStackingCount == $mStackingCount " +
                        "stackingSingHeight == $mStackingSingHeight, top == ${paddingTop.toFloat()}"
            )
        val secondLayerTop = firstLayerRectF.top + mStackingLayerDistance
        val secondLayerLeft = firstLayerRectF.left + ((availableWidth) -
            (availableWidth) * mStackingScaleRatio) / 2
        val secondLayerRectF = RectF(
            secondLayerLeft,
            secondLayerTop,
            secondLayerLeft + availableWidth * mStackingScaleRatio,
            secondLayerTop + mStackingSingHeight
        )
        val thirdLayerTop = secondLayerTop + mStackingLayerDistance
        val thirdLayerLeft = secondLayerLeft + (availableWidth * mStackingScaleRatio -
            availableWidth * mStackingScaleRatio * mStackingScaleRatio) / 2
        val thirdLayerRectF = RectF(
            thirdLayerLeft,
            thirdLayerTop,
            thirdLayerLeft + availableWidth * mStackingScaleRatio * mStackingScaleRatio,
            thirdLayerTop + mStackingSingHeight
        )
        // Added in index order after clear(), so each add(index, …) appends and the indices match
        // the layer constants.
        mStakingLayerRectS.add(STACKING_LAYER_TOP, firstLayerRectF)
        mStakingLayerRectS.add(STACKING_LAYER_MIDDLE, secondLayerRectF)
        mStakingLayerRectS.add(STACKING_LAYER_BOTTOM, thirdLayerRectF)
    }

    /**
     * Works like refreshThreeLayerSize but builds only the top and middle cards, both taking the
     * top card's height.
     */
    private fun refreshTwoLayerSize() {
        val firstLayerTop = paddingTop.toFloat()
        val firstLayerRect = RectF(
            paddingLeft.toFloat(),
            firstLayerTop,
            (mWidth - paddingRight).toFloat(),
            firstLayerTop + mStackingSingHeight
        )
        val secondLayerTop = firstLayerRect.top + mStackingLayerDistance
        DebugLog.d(
            TAG,
            "refreshTwoLayerSize secondLayerTop == $secondLayerTop " +
                "stackingSingHeight == ${firstLayerRect.height()}"
        )
        val secondLayerLeft = firstLayerRect.left + ((firstLayerRect.width()) -
            (firstLayerRect.width()) * mStackingScaleRatio) / 2
        val secondLayerRect = RectF(
            secondLayerLeft,
            secondLayerTop,
            secondLayerLeft + firstLayerRect.width() * mStackingScaleRatio,
            secondLayerTop + firstLayerRect.height()
        )
        mStakingLayerRectS.add(STACKING_LAYER_TOP, firstLayerRect)
        mStakingLayerRectS.add(STACKING_LAYER_MIDDLE, secondLayerRect)
    }

    /**
     * The top bitmap is drawn first. The back cards then go behind it with DST_OVER: top card fill
     * first, then middle, then bottom, so each later card sits behind the earlier ones. Children
     * are drawn afterwards in a separate layer clipped to the top card's rounded rect.
     */
    override fun dispatchDraw(canvas: Canvas) {
        // prepare
        val layerId =
            canvas.saveLayer(0f, 0f, mWidth.toFloat(), mHeight.toFloat(), mPaint)
        if (mCurrentTopUsedType == TOP_USED_TYPE_BITMAP) {
            drawTopStackingLayerBitmap(canvas)
        }

        if (!isShowStackingView) {
            canvas.restoreToCount(layerId)
            super.dispatchDraw(canvas)
            return
        }

        mPaint.xfermode = mDuffXDstOverFerMode
        // Even with no back cards, the top card's fill and shadow are drawn behind the bitmap.
        if (mStackingCount == 0) {
            drawBackStackingLayer(canvas, STACKING_LAYER_TOP)
        }
        if (mStackingCount == 1) {
            drawBackStackingLayer(canvas, STACKING_LAYER_TOP)
            drawBackStackingLayer(canvas, STACKING_LAYER_MIDDLE)
        }
        if (mStackingCount == MAX_STACKING_COUNT) {
            drawBackStackingLayer(canvas, STACKING_LAYER_TOP)
            drawBackStackingLayer(canvas, STACKING_LAYER_MIDDLE)
            drawBackStackingLayer(canvas, STACKING_LAYER_BOTTOM)
        }
        // Resets the shared paint before it is reused as the layer paint below.
        mPaint.xfermode = null
        canvas.restoreToCount(layerId)

        // draw children
        val childLayerId =
            canvas.saveLayer(0f, 0f, mWidth.toFloat(), mHeight.toFloat(), mPaint)
        val path = Path()
        path.addRoundRect(
            mStakingLayerRectS[STACKING_LAYER_TOP],
            mStackingLayerRadius,
            mStackingLayerRadius,
            Path.Direction.CCW
        )
        // Clipping to the rounded top card gives the child view the same corners as the bitmap.
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(childLayerId)
    }

    /**
     * Places every child at the top card rectangle computed in the last onMeasure; the list must
     * already be filled, which is why measure has to precede layout.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        mWidth = r - l
        mHeight = b - t
        for (i in 0 until childCount) {
            getChildAt(i).layout(
                mStakingLayerRectS[STACKING_LAYER_TOP].left.toInt(),
                mStakingLayerRectS[STACKING_LAYER_TOP].top.toInt(),
                (mStakingLayerRectS[STACKING_LAYER_TOP].left + mStakingLayerRectS[STACKING_LAYER_TOP].width()).toInt(),
                (mStakingLayerRectS[STACKING_LAYER_TOP].top + mStakingLayerRectS[STACKING_LAYER_TOP].height()).toInt()
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the spec sizes directly, whatever the spec mode, as the size used to build the
        // cards.
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)

        // refresh size
        refreshSize()
        // The top view is measured at exactly the top card's size, truncated to whole pixels.
        val childMeasureSpecWidth = MeasureSpec.makeMeasureSpec(
            mStakingLayerRectS[STACKING_LAYER_TOP].width().toInt(),
            MeasureSpec.EXACTLY
        )
        val childMeasureSpecHeight = MeasureSpec.makeMeasureSpec(
            mStakingLayerRectS[STACKING_LAYER_TOP].height().toInt(),
            MeasureSpec.EXACTLY
        )
        mTopView?.measure(childMeasureSpecWidth, childMeasureSpecHeight)
    }

    /**
     * Switches to bitmap mode, drops any child view and converts the drawable. Count examples: 5
     * items give 4, clamped to 2; 1 item gives 0 back cards; 0 items give -1, clamped to 0.
     */
    fun setTopStackingShowDrawable(showDrawable: Drawable, currentPriviVexDataCount: Int) {
        DebugLog.d(
            TAG,
            "showDrawable currentPriviVexDataCount $currentPriviVexDataCount"
        )
        mCurrentTopUsedType = TOP_USED_TYPE_BITMAP
        mTopView = null
        removeAllViews()
        mTopStackBitmap = DrawableBitmapUtils.toBitmap(showDrawable)
        mStackingCount = currentPriviVexDataCount - 1
        if (mStackingCount >= MAX_STACKING_COUNT) {
            mStackingCount = MAX_STACKING_COUNT
        }
        if (mStackingCount < 0) {
            mStackingCount = 0
        }
        // invalidate only redraws; the rectangles and the bitmap crop are refreshed on the next
        // onMeasure.
        invalidate()
    }

    /**
     * Switches to view mode and hosts topView as the only child, with the same item-count clamp as
     * setTopStackingShowDrawable.
     */
    fun setTopStackingShowView(topView: View, currentPriviVexDataCount: Int) {
        DebugLog.d(
            TAG,
            "topView currentPriviVexDataCount $currentPriviVexDataCount"
        )
        mCurrentTopUsedType = TOP_USED_TYPE_VIEW
        mTopStackBitmap = null
        mTopView = topView
        mStackingCount = currentPriviVexDataCount - 1
        if (mStackingCount >= MAX_STACKING_COUNT) {
            mStackingCount = MAX_STACKING_COUNT
        }
        if (mStackingCount < 0) {
            mStackingCount = 0
        }
        removeAllViews()
        addView(topView)
        invalidate()
    }

    companion object {
        const val TAG = "PriviVexStackView"

        /**
         * Upper bound on back cards; it is also the count that selects the three-card branch.
         */
        const val MAX_STACKING_COUNT = 2

        private const val DEFAULT_SHADOW_Y = 1f

        private const val DEFAULT_SHADOW_X = 0f

        private const val DEFAULT_SHADOW_RADIUS = 5.5f

        private const val TOP_USED_TYPE_VIEW = 0

        private const val TOP_USED_TYPE_BITMAP = 1

        private const val STACKING_LAYER_TOP = 0

        private const val STACKING_LAYER_MIDDLE = 1

        private const val STACKING_LAYER_BOTTOM = 2

        private const val DEFAULT_VALUE = 0f

        /**
         * Inset in pixels of the shadow outline from each card edge.
         */
        private const val DEFAULT_SHADOW_OFFSET = 2

        private const val DEFAULT_SCALE_RATIO = 0.9f

        private const val DEFAULT_STACKING_COUNT = 0
    }
}
