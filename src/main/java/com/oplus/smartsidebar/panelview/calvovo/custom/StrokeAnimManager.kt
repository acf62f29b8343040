/*
 * Draws two outlines with shared Paints. In column edit mode, drawBoundaryStroke outlines the
 * panel with a drag handle and stores the handle's touch area in screen coordinates.
 * isEventInDragArea later tests raw touch points against that area, and activeStrokeAnim thickens
 * the stroke while the handle is held. drawStrokeForSystemUiCapsule outlines a given rect in a
 * given colour, then restores the shared paint to white.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.coloros.common.App

/**
 * Draws the panel's outline while the column width is edited in edit mode, with a drag handle on
 * the outer edge, and the gesture capsule's outline while the panel is at its minimum size.
 */
class StrokeAnimManager {
    companion object {
        private const val STROKE_WIDTH_DP = 2f
        private const val HANDLE_WIDTH_DP = 4f
        private const val HANDLE_HEIGHT_DP = 40f
        private const val DRAG_AREA_DP = 24f
        private const val ACTIVE_SCALE = 1.5f
        private const val ACTIVE_DURATION = 200L
    }

    /**
     * Every dp constant below is multiplied by this to get pixels.
     */
    private val density = App.sContext.resources.displayMetrics.density

    var columnEditEnable = false
        private set

    /**
     * Starts at 0, so the boundary outline is invisible until setStrokeAlpha is called.
     */
    private var strokeAlpha = 0f
    private var strokeScale = 1f
    private var scaleAnimator: ValueAnimator? = null

    /** The drag handle in screen coordinates, from the last draw. */
    private val dragArea = RectF()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    fun setColumnEditEnable(enable: Boolean) {
        columnEditEnable = enable
        if (!enable) {
            // Emptying the stored area means a stale rect is never hit after edit mode ends and
            // restarts.
            dragArea.setEmpty()
        }
    }

    fun setStrokeAlpha(alpha: Float) {
        strokeAlpha = alpha.coerceIn(0f, 1f)
    }

    /** The outline of [panel] drawn on its parent's canvas, the handle on the side away from the edge. */
    fun drawBoundaryStroke(canvas: Canvas, panel: View?, isLeft: Boolean) {
        panel ?: return
        val strokeWidth = STROKE_WIDTH_DP * density * strokeScale
        paint.strokeWidth = strokeWidth
        // Maps 0..1 to 0..255, for example 0.5 gives 127. The handle uses the same alpha.
        paint.alpha = (strokeAlpha * 255).toInt()
        handlePaint.alpha = paint.alpha
        val left = panel.x
        val top = panel.y
        // Size includes the panel's scale, so the outline follows a scaled panel.
        val rect = RectF(left, top, left + panel.width * panel.scaleX, top + panel.height * panel.scaleY)
        val radius = 16 * density
        canvas.drawRoundRect(rect, radius, radius, paint)
        val handleW = HANDLE_WIDTH_DP * density * strokeScale
        val handleH = HANDLE_HEIGHT_DP * density
        // The handle goes on the right edge when isLeft and on the left edge otherwise.
        val handleX = if (isLeft) rect.right else rect.left
        // At density 3 and strokeScale 1 the handle is 12 px wide and 120 px tall, centred
        // vertically on the outline.
        val handle = RectF(handleX - handleW / 2, rect.centerY() - handleH / 2, handleX + handleW / 2, rect.centerY() + handleH / 2)
        canvas.drawRoundRect(handle, handleW / 2, handleW / 2, handlePaint)
        val location = IntArray(2)
        (panel.parent as? View)?.getLocationOnScreen(location)
        // The touch area extends 24 dp beyond the handle's centre line and its ends. At density 3
        // it is 144 px wide and 264 px tall.
        val touch = DRAG_AREA_DP * density
        dragArea.set(
            handle.centerX() - touch + location[0], handle.top - touch + location[1],
            handle.centerX() + touch + location[0], handle.bottom + touch + location[1]
        )
    }

    fun isEventInDragArea(ev: MotionEvent): Boolean = columnEditEnable && dragArea.contains(ev.rawX, ev.rawY)

    /** Thickens the outline while the handle is held, and back on release. */
    fun activeStrokeAnim(view: View, active: Boolean) {
        // The previous animator is cancelled, and the new one starts from the current strokeScale,
        // so reversing mid-way continues from the present thickness.
        scaleAnimator?.cancel()
        scaleAnimator = ValueAnimator.ofFloat(strokeScale, if (active) ACTIVE_SCALE else 1f).apply {
            duration = ACTIVE_DURATION
            addUpdateListener {
                strokeScale = it.animatedValue as Float
                view.invalidate()
            }
            start()
        }
    }

    /** The outline of the gesture capsule that the panel grows from. */
    fun drawStrokeForSystemUiCapsule(
        canvas: Canvas,
        view: View,
        strokeColor: Int,
        strokeWidth: Float,
        cornerRadius: Float,
        displayRect: Rect
    ) {
        // A width of zero or less draws nothing.
        if (strokeWidth <= 0f) {
            return
        }
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
        // An empty rect falls back to the view's own bounds.
        val rect = if (displayRect.isEmpty) {
            RectF(0f, 0f, view.width.toFloat(), view.height.toFloat())
        } else {
            RectF(displayRect)
        }
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // rect.
        rect.inset(strokeWidth / 2, strokeWidth / 2)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        // Restores white, because drawBoundaryStroke relies on the shared paint's colour without
        // setting it.
        paint.color = Color.WHITE
    }
}
