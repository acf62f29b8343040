/*
 * Draws a set of registered views and drawable units directly onto its own canvas instead of
 * hosting them as children, inside a window that is otherwise empty; its only real child is the
 * anchor view. The add methods expand the view, and it then measures to the full screen size;
 * while it is collapsed and no tip is showing, it measures to zero. The remove methods redraw
 * first and then post considerCollapse, which collapses once both lists are empty. While expanded,
 * onDraw invalidates itself after every pass, so the targets are redrawn every frame.
 */
package com.oplus.view.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.base.CustomDrawableUnit

/**
 * 使用这个View来绘制需要显示的Window
 */
class FullScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {
    /**
     * The only child actually added to this group (see init); onLayout places it at its own anchor
     * coordinates and size.
     */
    val mAnchorView: AnchorView = AnchorView(context)

    /**
     * 用来标记是否收缩,收缩时测量尺寸为0
     */
    var isCollapsed = true

    /**
     * 展示界面View
     */
    private var mTargetViews = mutableListOf<View>()

    /**
     * 展示的绘制单元
     */
    private var mTargetDrawableUnit = mutableListOf<CustomDrawableUnit>()

    /**
     * 当Attach时的回调
     */
    private var mOnAttached: () -> Unit = {}
    private val rect = RectF()

    var isShowingTip = false

    private var viewZIndexes = HashMap<View, Int?>()
    /**
     * A view with no entry is given index 0, which is stored and returned, so views added without
     * an index sort as 0.
     */
    private fun getZIndex(view: View): Int? {
        if (viewZIndexes.containsKey(view)) {
            return viewZIndexes[view]
        }
        viewZIndexes[view] = 0
        return 0
    }

    private fun setZIndex(view: View, index: Int?) {
        if (index != null) {
            viewZIndexes[view] = index
        } else {
            viewZIndexes.remove(view)
        }
    }

    /**
     * Duplicates are ignored, and the list stays in ascending zIndex order, so units with a higher
     * zIndex are drawn later and appear on top; going from collapsed to expanded needs a layout
     * because the measured size changes from 0 to the screen size.
     */
    fun addTargetDrawableUnit(drawableUnit: CustomDrawableUnit) {
        if (!mTargetDrawableUnit.contains(drawableUnit)) {
            mTargetDrawableUnit.add(drawableUnit)
            if (mTargetDrawableUnit.size > 1) {
                mTargetDrawableUnit.sortBy { it.zIndex }
            }
        }
        if (isCollapsed) {
            isCollapsed = false
            requestLayout()
        } else {
            invalidate()
        }
    }

    /**
     * The index is stored before the duplicate check, but the list is only re-sorted when the view
     * is new; e.g. adding A with 2 and then B with 1 gives draw order B, A, and adding B again
     * with 5 updates its index without moving it.
     */
    fun addTargetView(view: View, zIndex: Int) {
        DebugLog.w("WindowUtil", "showView $view")
        logViewScreenPosition(view)
        setZIndex(view, zIndex)
        if (!mTargetViews.contains(view)) {
            mTargetViews.add(view)
            if (mTargetViews.size > 1) {
                mTargetViews.sortWith { o1, o2 ->
                    compareValues(
                        getZIndex(o1), getZIndex(o2)
                    )
                }
            }
        }
        if (isCollapsed) {
            isCollapsed = false
            requestLayout()
        } else {
            invalidate()
        }
    }

    /**
     * Collapses and relayouts only when both lists are empty; otherwise it just redraws the
     * remaining targets.
     */
    fun considerCollapse() {
        if (mTargetViews.size == 0 && mTargetDrawableUnit.size == 0) {
            if (!isCollapsed) {
                isCollapsed = true
                requestLayout()
            }
        } else {
            invalidate()
        }
    }

    fun isViewShowing(view: View) = mTargetViews.contains(view)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mOnAttached()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rect.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())

        // Each view is drawn at its translation plus its custom location, in its own layer whose
        // alpha is the view alpha scaled to 0..255, e.g. alpha 0.5 gives 127.
        for (targetView in mTargetViews) {
            canvas.save()

            // translate to view location
            canvas.translate(
                targetView.translationX + targetView.getCustomLocationX(),
                targetView.translationY + targetView.getCustomLocationY()
            )

            rect.set(0f, 0f, targetView.measuredWidth.toFloat(), targetView.measuredHeight.toFloat())
            if (isDebugWindowUtil) {
                canvas.drawRect(rect, mPaint)
            }
            // open a new layer
            canvas.saveLayerAlpha(rect, (targetView.alpha * FULL_ALPHA).toInt())

            val isViewGroup = targetView is ViewGroup
            // Plain views are clipped to their measured bounds when clipToOutline is set, and view
            // groups when clipChildren is set.
            if ((!isViewGroup && targetView.clipToOutline) || (isViewGroup && (targetView as ViewGroup).clipChildren)) {
                canvas.clipRect(rect)
            }
            // The scroll offset is undone separately so the three restores below pop, in order,
            // the scroll, the alpha layer and the location.
            canvas.save()

            // translate to view scroll
            canvas.translate(-targetView.scrollX.toFloat(), -targetView.scrollY.toFloat())

            // draw content
            targetView.draw(canvas)

            // pop view scroll
            canvas.restore()

            // pop view layer
            canvas.restore()

            // pop view location
            canvas.restore()
        }

        for (drawableUnit in mTargetDrawableUnit) {
            // push 1
            canvas.save()

            // translate to view location
            canvas.translate(
                drawableUnit.translationX + drawableUnit.additionalTranslationX,
                drawableUnit.translationY + drawableUnit.additionalTranslationY
            )

            // The bounds start at the negated offsets, so the debug outline covers the unit's
            // measured size shifted by offsetLeft and offsetTop from the translated origin.
            rect.set(
                -drawableUnit.offsetLeft.toFloat(),
                -drawableUnit.offsetTop.toFloat(),
                (drawableUnit.measuredWidth - drawableUnit.offsetLeft).toFloat(),
                (drawableUnit.measuredHeight - drawableUnit.offsetTop).toFloat()
            )
            if (isDebugWindowUtil) {
                canvas.drawRect(rect, mPaint)
            }
            // draw content
            drawableUnit.draw(canvas)

            // pop 1
            canvas.restore()
        }
        // Keeps redrawing every frame while expanded, so changes inside the targets show up
        // without them notifying this view.
        if (!isCollapsed) {
            invalidate()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        mAnchorView.layout(
            mAnchorView.mAnchorX,
            mAnchorView.mAnchorY,
            mAnchorView.mAnchorX + mAnchorView.mAnchorWidth,
            mAnchorView.mAnchorY + mAnchorView.mAnchorHeight
        )
    }

    /**
     * A showing tip keeps the view at full screen size even while it is collapsed.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isCollapsed && (!isShowingTip)) {
            setMeasuredDimension(0, 0)
        } else {
            val (width, height) = WindowUtil.getScreenSize()
            measureChildren(widthMeasureSpec, heightMeasureSpec)
            setMeasuredDimension(width, height)
        }
    }

    /**
     * Drops every target and index at once and forces the zero-size collapsed layout, clearing the
     * tip flag too.
     */
    fun releaseShowingViews() {
        DebugLog.w("WindowUtil", "releaseShowingViews")
        mTargetViews.clear()
        viewZIndexes.clear()
        mTargetDrawableUnit.clear()
        isCollapsed = true
        isShowingTip = false
        requestLayout()
    }

    /**
     * The collapse check is posted so that the invalidate above can redraw without the removed
     * unit before the view may shrink to zero.
     */
    fun removeTargetDrawableUnit(view: CustomDrawableUnit) {
        if (mTargetDrawableUnit.contains(view)) {
            mTargetDrawableUnit.remove(view)
            invalidate()
            post {
                considerCollapse()
            }
        }
    }

    /**
     * Clears the stored index along with the view, so a later add starts from the index passed in.
     */
    fun removeTargetView(view: View) {
        DebugLog.w("WindowUtil", "smmc hideView $view ${mTargetViews.size} ${mTargetDrawableUnit.size}")
        logViewScreenPosition(view)
        if (mTargetViews.contains(view)) {
            mTargetViews.remove(view)
            setZIndex(view, null)
            invalidate()
            post {
                considerCollapse()
            }
        }
    }

    /**
     * Red 3px stroke used only to outline target bounds when isDebugWindowUtil is set.
     */
    var mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 3f
        style = Paint.Style.STROKE
        color = Color.RED
    }

    companion object {
        private const val FULL_ALPHA = 255f
    }

    private var isDebugWindowUtil = false

    /**
     * ViewGroup skips onDraw by default; without setWillNotDraw(false) none of the targets would
     * be drawn.
     */
    init {
        setWillNotDraw(false)
        addView(mAnchorView)
    }
}
