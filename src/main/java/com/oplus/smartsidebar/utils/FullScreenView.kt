/*
 * Draws views and CustomDrawableUnit items into one window-sized view that stays at zero size
 * until there is something to show. addDrawableUnit keeps units in zIndex order. The first unit
 * clears pendingLayout and requests layout, so onMeasure takes the window size, and onDraw then
 * keeps invalidating. removeDrawableUnit posts refreshLayoutState, which resets pendingLayout once
 * both lists are empty, collapsing the view unless ready is true.
 */
package com.oplus.smartsidebar.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.oplus.smartsidebar.panelview.calvovo.base.CustomDrawableUnit

class FullScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    /**
     * When true, onMeasure keeps the window size even while pendingLayout is set.
     */
    var ready: Boolean = false

    private val contentView = ContentLayout(context)

    private var drawBounds: Boolean = false

    /**
     * Starts true, so the view measures to zero and does not redraw itself until the first unit
     * arrives.
     */
    private var pendingLayout: Boolean = true

    private var childViews: MutableList<View> = ArrayList<View>()

    private var drawableUnits = ArrayList<CustomDrawableUnit>()

    var onAttachedCallback: () -> Unit = {}

    init {
        // ViewGroup skips onDraw by default; without this nothing here would be painted.
        setWillNotDraw(false)
        addView(contentView)
    }

    /**
     * Sorts ascending, so units with lower zIndex are drawn first and end up beneath higher ones.
     */
    class ZIndexComparator: Comparator<CustomDrawableUnit> {
        override fun compare(a: CustomDrawableUnit, b: CustomDrawableUnit): Int {
            return a.zIndex.compareTo(b.zIndex)
        }
    }

    fun refreshLayoutState() {
        // While anything remains, a redraw is enough; the collapse runs only when both lists are
        // empty and the view is not already pending.
        if (childViews.size != 0 || drawableUnits.size != 0) {
            invalidate()
        } else if (!pendingLayout) {
            pendingLayout = true
            requestLayout()
        }
    }

    fun isReady(): Boolean {
        return ready
    }

    fun addDrawableUnit (drawableUnit: CustomDrawableUnit) {
        if (!drawableUnits.contains(drawableUnit)) {
            drawableUnits.add(drawableUnit)
            if (drawableUnits.size > 1) {
                drawableUnits.sortWith(ZIndexComparator())
            }
        }
        // The first add after a collapse needs a measure pass to grow from zero to window size;
        // later adds, duplicates included, only redraw.
        if (pendingLayout) {
            pendingLayout = false
            requestLayout()
        } else {
            invalidate()
        }
    }

    fun removeDrawableUnit(view: CustomDrawableUnit) {
        if (drawableUnits.contains(view)) {
            drawableUnits.remove(view)
            invalidate()
            // Deferred to the message queue, so a unit added right after this removal keeps the
            // list non-empty and prevents the collapse.
            post { refreshLayoutState() }
        }
    }

    private val bounds = RectF()
    private val viewIndices = HashMap<View, Int>()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttachedCallback()
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 3f
        style = Paint.Style.STROKE
        color = Color.RED
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bounds.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        childViews.map { child ->
            canvas.save()
            // Adds the view's entry in the shared companion map to its own translation; views
            // without an entry get 0.
            canvas.translate(
                child.translationX + child.translationOffsetX(),
                child.translationY + child.translationOffsetY()
            )
            bounds.set(0f, 0f, child.measuredWidth.toFloat(), child.measuredHeight.toFloat())
            if (drawBounds) {
                canvas.drawRect(bounds, borderPaint)
            }
            // Alpha is scaled to 0–255 and truncated, e.g. 0.5 gives 127, and the whole view is
            // composited at that opacity.
            canvas.saveLayerAlpha(bounds, (255f * child.alpha).toInt())

            val isGroup = child is ViewGroup
            // Clips to the measured size when a plain view clips to its outline or a group clips
            // its children.
            val isClipChild = !isGroup && child.clipToOutline || isGroup && (child as ViewGroup).clipChildren
            if (isClipChild) {
                canvas.clipRect(bounds)
            }
            canvas.save()
            // Applies the negative scroll offset, as a parent does before drawing a child.
            canvas.translate(-child.scrollX.toFloat(), -child.scrollY.toFloat())
            child.draw(canvas)
            canvas.restore()
            // These three restores match the save, saveLayerAlpha and save above; fewer would leak
            // translation and alpha into the next view.
            canvas.restore()
            canvas.restore()
        }

        drawableUnits.forEach { child ->
            canvas.save()
            canvas.translate(
                child.translationX + child.additionalTranslationX,
                child.translationY + child.additionalTranslationY
            )
            // Shifted by the unit's offsets, e.g. offsetLeft 10 and width 100 give left -10 and
            // right 90.
            bounds.set(
                -child.offsetLeft.toFloat(),
                -child.offsetTop.toFloat(),
                (child.measuredWidth - child.offsetLeft).toFloat(),
                (child.measuredHeight - child.offsetTop).toFloat()
            )
            if (drawBounds) {
                canvas.drawRect(bounds, borderPaint)
            }
            // Units are drawn after all views, so they appear above them.
            child.draw(canvas)
            canvas.restore()
        }

        // Keep redrawing every frame while content is shown
        if (!pendingLayout) {
            invalidate()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Places the content at the top left, sized to its largest children, e.g. children 200x50
        // and 120x80 give 200x80.
        contentView.layout(
            contentView.contentLeft(),
            contentView.contentTop(),
            contentView.contentLeft() + contentView.contentWidth(),
            contentView.contentTop() + contentView.contentHeight()
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Collapse to zero size while there is nothing to show
        if (pendingLayout && !ready) {
            setMeasuredDimension(0, 0)
            return
        }
        // Width and height come from the pair's first and second values, not from the measure
        // specs.
        val windowSize = WindowUtil.getWindowSize()
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(windowSize.first, windowSize.second)
    }

    /**
     * Holds the views shown in the full-screen window; its content starts at the window's top
     * left and is as large as its largest child.
     */
    private class ContentLayout(context: Context) : FrameLayout(context) {
        fun contentLeft(): Int = 0

        fun contentTop(): Int = 0

        fun contentWidth(): Int = (0 until childCount).maxOfOrNull { getChildAt(it).measuredWidth } ?: 0

        fun contentHeight(): Int = (0 until childCount).maxOfOrNull { getChildAt(it).measuredHeight } ?: 0
    }

    companion object {
        /** Offsets drawn on top of a child's own translation, per child. */
        private val TRANSLATION_OFFSETS = mutableMapOf<View, Pair<Float, Float>>()

        private fun View.translationOffsetX(): Float = TRANSLATION_OFFSETS[this]?.first ?: 0f

        private fun View.translationOffsetY(): Float = TRANSLATION_OFFSETS[this]?.second ?: 0f
    }

}
