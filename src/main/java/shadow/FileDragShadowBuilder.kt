/*
 * Builds the platform drag shadow for a file drag. onProvideShadowMetrics sizes it to the touched
 * view and places the touch point from dragPoint. onDrawShadow paints up to two other selected
 * views offset behind it, then the view, then the badge. scale, size and dragPoint are public and
 * mutable, and each call reads their current values.
 */
package shadow

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.view.View
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * Drag shadow of files taken from a panel: the touched card, with the other selected cards
 * stacked behind it and a count badge when more than one file is dragged. scale and size shrink
 * the drawing during the drag animations; dragPoint is where the finger holds the shadow.
 *
 * dragScale below 0 means no scaling (1).
 */
class FileDragShadowBuilder(
    view: View,
    point: PointF,
    private val count: Int,
    dragScale: Float,
    private val selectViews: List<WeakReference<View>>
) : View.DragShadowBuilder(view) {

    /** Where the finger touched the card. */
    val touchPoint = PointF(point.x, point.y)

    /** Where the shadow's touch point starts. */
    val startPoint = PointF(point.x, point.y)

    /** Current touch point of the shadow (moves toward the finger). */
    var dragPoint = PointF(point.x, point.y)

    /**
     * Only negative values fall back to 1: -1 gives 1, 0.8 stays 0.8, and 0 stays 0, which draws
     * the shadow at zero size.
     */
    val initialScale = if (dragScale < 0) 1f else dragScale
    val initialSize = 1f

    var scale = initialScale
    var size = initialSize

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = BADGE_COLOR }
    private val badgeTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        val source = view
        // A view not yet laid out still yields a 1×1 shadow instead of an empty one.
        val width = max(1, source.width)
        val height = max(1, source.height)
        outShadowSize.set(width, height)
        // Clamped into the shadow: with width 300, an x of -5 becomes 0 and an x of 500 becomes
        // 300.
        outShadowTouchPoint.set(dragPoint.x.toInt().coerceIn(0, width), dragPoint.y.toInt().coerceIn(0, height))
    }

    override fun onDrawShadow(canvas: Canvas) {
        val source = view
        // The two factors multiply: scale 0.8 with size 0.5 draws at 0.4.
        val factor = scale * size
        canvas.save()
        // Scaling about dragPoint, the shadow's touch point, keeps that point fixed while the
        // cards shrink.
        canvas.scale(factor, factor, dragPoint.x, dragPoint.y)
        // Cards behind the touched one, each a little offset.
        var layer = 0
        // Cleared references and the touched view itself (by identity) are dropped, and at most
        // two remain. Reversing draws them back to front: for others a then b, b is drawn first at
        // offset 6 and a over it at 12.
        selectViews.mapNotNull { it.get() }.filter { it !== source }.take(MAX_LAYERS).reversed().forEach {
            layer++
            canvas.save()
            // Offsets apply after the scale, so at factor 0.5 an offset of 6 moves the card 3 px.
            canvas.translate(layer * LAYER_OFFSET, layer * LAYER_OFFSET)
            it.draw(canvas)
            canvas.restore()
        }
        source.draw(canvas)
        // The badge shows count, which can exceed the stacked cards: with count 5, at most two
        // cards are still drawn behind.
        if (count > 1) {
            // At density 3 the radius is 30 px, so the circle touches the view's top and right
            // edges.
            val radius = source.resources.displayMetrics.density * BADGE_RADIUS_DP
            val cx = source.width - radius
            badgeTextPaint.textSize = radius
            canvas.drawCircle(cx, radius, radius, badgePaint)
            // ascent is negative, so subtracting half of ascent plus descent from the centre puts
            // the text's middle on the circle's centre.
            canvas.drawText(count.toString(), cx, radius - (badgeTextPaint.ascent() + badgeTextPaint.descent()) / 2, badgeTextPaint)
        }
        // Balances the first save, undoing the scale for later drawing.
        canvas.restore()
    }

    companion object {
        private const val MAX_LAYERS = 2
        private const val LAYER_OFFSET = 6f
        private const val BADGE_RADIUS_DP = 10
        private const val BADGE_COLOR = 0xFFE53935.toInt()
    }
}
