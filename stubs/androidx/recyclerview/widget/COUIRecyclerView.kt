// Stand-in for the COUI UI kit's recycler view, which the kit places in the AndroidX package
// (androidx.recyclerview.widget.COUIRecyclerView): a RecyclerView that can ignore second-finger
// touches and can keep passing touches to its children while it scrolls.
package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

open class COUIRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var enablePointerDownAction = true
    private var dispatchEventWhileScrolling = false

    fun setEnablePointerDownAction(enable: Boolean) {
        enablePointerDownAction = enable
    }

    fun setDispatchEventWhileScrolling(dispatch: Boolean) {
        dispatchEventWhileScrolling = dispatch
    }

    /** The kit declares its own overScrollBy (for its spring over-scroll); here it is the view's. */
    public override fun overScrollBy(
        deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int,
        maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean
    ): Boolean = super.overScrollBy(
        deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent
    )

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!enablePointerDownAction && ev.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /** While scrolling, a list that dispatches events lets the touched child have them. */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (dispatchEventWhileScrolling && scrollState == SCROLL_STATE_SETTLING &&
            e.actionMasked == MotionEvent.ACTION_DOWN) {
            stopScroll()
            return false
        }
        return super.onInterceptTouchEvent(e)
    }
}
