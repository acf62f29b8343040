/*
 * A bare View that stands in for another view. When enabled, it forwards each touch event to the
 * delegated view. It takes its size from that view unless customWidth or customHeight is set.
 */
package com.oplus.view.base

import android.content.Context
import android.view.MotionEvent
import android.view.View

class TouchDelegateView(context: Context) : View(context) {
    private var mDelegatedView: View? = null
    private var canHandleTouchEvent = false

    fun delegateView(view: View) {
        mDelegatedView = view
        requestLayout()
    }

    /**
     * While disabled it returns false, so the event is not consumed; when enabled with no
     * delegate, it consumes the event. Events are passed on without changing their coordinates.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return if (!canHandleTouchEvent) {
            false
        } else {
            mDelegatedView?.dispatchTouchEvent(event) ?: true
        }
    }

    /**
     * A value of -1 means the delegated view's measured size is used instead.
     */
    var customHeight = -1
    var customWidth = -1

    fun handleTouchEvents() {
        canHandleTouchEvent = true
    }

    fun unHandleTouchEvents() {
        canHandleTouchEvent = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored, and an absent delegate gives a size of 0.
        val height = if (customHeight != -1)
            customHeight
        else
            mDelegatedView?.measuredHeight ?: 0
        val width = if (customWidth != -1)
            customWidth
        else
            mDelegatedView?.measuredWidth ?: 0

        setMeasuredDimension(
            width,
            height
        )
    }

    companion object {
        // 调试开关
        private const val showRect = false
    }
}
