package com.oplus.smartsidebar.panelview.calvovo.base

import android.content.Context
import android.view.MotionEvent
import android.view.View

class TouchDelegateView(context: Context) : View(context) {
    /**
     * -1 means the width follows the delegated view; any other value is used as is.
     */
    var customWidth = -1
        set(value) {
            field = value
        }
    var customHeight = -1
        set(value) {
            field = value
        }
    private var mDelegatedView: View? = null
    private var canHandleTouchEvent = false

    fun delegateView(view: View) {
        mDelegatedView = view
        // Re-measures so the new view's size takes effect.
        requestLayout()
    }

    fun unHandleTouchEvents() {
        canHandleTouchEvent = false
    }

    fun handleTouchEvents() {
        canHandleTouchEvent = true
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's measure specs are ignored: with customHeight -1 and no delegated view the
        // height is 0.
        val height = if (customHeight == -1) (mDelegatedView?.measuredHeight ?: 0) else customHeight
        val width = if (customWidth == -1) (mDelegatedView?.measuredWidth ?: 0) else customWidth
        setMeasuredDimension(width, height)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return if (canHandleTouchEvent) {
            // When enabled with no delegated view, the event is reported as consumed; when
            // disabled, false lets it go to other views.
            mDelegatedView?.dispatchTouchEvent(event) ?: true
        } else {
            false
        }
    }

    companion object {
        private const val showRect = false
    }
}
