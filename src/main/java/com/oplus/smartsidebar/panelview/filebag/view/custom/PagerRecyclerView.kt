/*
 * RecyclerView meant to sit inside a horizontally paging parent. For each gesture it decides
 * whether the parent may intercept touches. On down it blocks the parent. During a move it lets
 * the parent take over once horizontal motion clearly dominates, unless the gesture is already
 * marked vertical, in which case it keeps blocking. The top fading edge is always off.
 */
package com.oplus.smartsidebar.panelview.filebag.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.COUIRecyclerView
import kotlin.math.abs

class PagerRecyclerView(context: Context, attributeSet: AttributeSet?) :
    COUIRecyclerView(context, attributeSet) {
    private var activePointerId = 0
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastX = 0f
    private var lastY = 0f
    private var downX = 0f
    private var downY = 0f

    //是否已判定为纵向滑动
    private var isVerticalScroll = false

    override fun getTopFadingEdgeStrength(): Float {
        return 0f
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex < 0) {
                    return super.dispatchTouchEvent(ev)
                }
                val x = ev.getX(pointerIndex)
                val y = ev.getY(pointerIndex)
                val dx = x - lastX
                // dx is measured from lastX, which is moved to downX ± touchSlop after a
                // horizontal detection, while dy is always measured from the down point.
                val dy = y - downY

                val xDiff = abs(dx)
                val yDiff = abs(dy)

                // Horizontal wins only when it passes the slop and is more than twice the vertical
                // travel. For example, with slop 16, dx 30 and dy 10, 30 > 16 and 15 > 10, so the
                // move counts as horizontal.
                if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    lastY = y
                    lastX = if (dx > 0) {
                        downX + touchSlop
                    } else {
                        downX - touchSlop
                    }
                    // Returning false without calling super keeps this move from the list, so the
                    // parent, now allowed to intercept, can page.
                    if (!isVerticalScroll) {
                        return false
                    }
                    // A gesture already marked vertical stays with the list even if it later
                    // drifts sideways.
                    parent.requestDisallowInterceptTouchEvent(true)
                } else if (yDiff > touchSlop) {
                    parent.requestDisallowInterceptTouchEvent(true)
                    isVerticalScroll = true
                }
            }
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                downX = ev.x
                lastX = downX
                downY = ev.y
                lastY = downY
                // Each new gesture starts with the parent blocked and the vertical flag cleared.
                parent.requestDisallowInterceptTouchEvent(true)
                isVerticalScroll = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
