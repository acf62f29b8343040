/*
 * Lets the user pull the list down while it is at its top to start a refresh. Once a downward move
 * passes the touch slop and the bounce handler allows it, the layout takes the gesture over. It
 * then moves the child by half the finger's travel and feeds the same offset to the header. On
 * release it either holds the child at dragThreshold and starts a refresh through the header and
 * callback, or animates it back to 0. Without setBounceHandler there is no child, so nothing is
 * intercepted. The drag fields are shared by both touch methods, and only one settle animation
 * runs at a time.
 */
package com.oplus.smartsidebar.panelview.privivex.view.refresh

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Pull-to-refresh container of the dock list: dragging the list down past the threshold while it
 * is at its top shows the header and starts a refresh; setRefreshCompleted ends it.
 */
class BounceLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Where a touch went among the children; unused fields stay at their defaults. */
    class ChildPositionData {
        var child: View? = null
        var x = 0
        var y = 0
    }

    /**
     * Called with the touch point and the list child at the moment a drag is taken over.
     */
    interface EventForwardingHelper {
        fun findTopEventForwardingChild(x: Int, y: Int, touchedChild: View): ChildPositionData
    }

    private var bounceHandler: IBounceHandler? = null
    private var childView: View? = null
    private var headerView: BaseLoadingView? = null
    private var bounceCallBack: BounceCallBack? = null
    private var forwardingHelper: EventForwardingHelper? = null
    /**
     * Offset, in the same halved pixels as dragDistance, that a release must reach to start a
     * refresh; the list also rests at this offset while refreshing. It stays 0 until set.
     */
    private var dragThreshold = 0
    /**
     * Upper bound of dragDistance; Int.MAX_VALUE leaves the drag uncapped.
     */
    private var maxDragDistance = Int.MAX_VALUE
    private var refreshEnable = true
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var lastY = 0f
    private var dragging = false
    /**
     * Current offset of the child, written both by moves and by animator frames; moves keep it
     * within 0..maxDragDistance.
     */
    private var dragDistance = 0f
    /**
     * Cancelled before a new animation starts and when a new drag begins, so two writers never
     * fight over dragDistance.
     */
    private var backAnimator: ValueAnimator? = null

    var isRefreshing = false
        private set

    /**
     * The child given here is the view that gets translated; while it is null,
     * onInterceptTouchEvent returns false for every event.
     */
    fun setBounceHandler(handler: IBounceHandler, child: View?) {
        bounceHandler = handler
        childView = child
    }

    /**
     * The previous header is detached from whichever ViewGroup holds it, so switching headers does
     * not leave the old one in place.
     */
    fun setHeaderView(header: BaseLoadingView, parent: ViewGroup) {
        headerView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        headerView = header
        header.setParent(parent)
    }

    fun setEventForwardingHelper(helper: EventForwardingHelper) {
        forwardingHelper = helper
    }

    fun setBounceCallBack(callBack: BounceCallBack) {
        bounceCallBack = callBack
    }

    /**
     * Only the header present now receives the value, so call this after setHeaderView.
     */
    fun setMDragDistanceThreshold(threshold: Int) {
        dragThreshold = threshold
        headerView?.mDragDistanceThreshold = threshold
    }

    fun setMMaxDragDistance(distance: Int) {
        maxDragDistance = distance
    }

    /**
     * Like the threshold, this reaches only the header already set.
     */
    fun setRefreshEnable(enable: Boolean) {
        refreshEnable = enable
        headerView?.setRefreshEnable(enable)
    }

    /**
     * Ends a running refresh; the callback hears every completion, also of a sync that no pull
     * started, so the panel applies each sync result.
     */
    fun setRefreshCompleted() {
        // The list is moved back only when a refresh was running; otherwise it is at rest or under
        // the finger.
        if (isRefreshing) {
            isRefreshing = false
            headerView?.refreshCompleted()
            animateBack()
        }
        bounceCallBack?.refreshCompleted()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val child = childView ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                // Every new gesture starts undragged, so events go to the children until a later
                // move qualifies.
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // dy is measured from the ACTION_DOWN point, so only downward travel counts; a
                // null handler counts as allowing the drag.
                val dy = ev.y - downY
                if (refreshEnable && !isRefreshing && dy > touchSlop &&
                    bounceHandler?.canChildDrag(child) != false
                ) {
                    forwardingHelper?.findTopEventForwardingChild(ev.x.toInt(), ev.y.toInt(), child)
                    dragging = true
                    // Resetting lastY here means the slop is not added to the offset; for example,
                    // down at 100 and intercepted at 120, a next move at 130 adds (130 - 120) / 2
                    // = 5.
                    lastY = ev.y
                    // A running settle animation is stopped so the new drag continues from its
                    // current offset.
                    backAnimator?.cancel()
                }
            }
        }
        // Once true, the rest of the gesture is routed to onTouchEvent.
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Outside a drag, plain FrameLayout handling applies.
        if (!dragging) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            // With maxDragDistance 200, an offset of 190 plus a 30 px move gives 205, capped at
            // 200; an offset of 10 with a 30 px upward move gives -5, raised to 0.
            MotionEvent.ACTION_MOVE -> {
                // Half of the finger's travel, so the list lags behind the finger.
                dragDistance = (dragDistance + (event.y - lastY) / 2).coerceIn(0f, maxDragDistance.toFloat())
                lastY = event.y
                applyDrag(dragDistance)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Cleared so the next gesture goes through interception again.
                dragging = false
                val header = headerView
                // With threshold 150, a release at 160 that the header accepts settles at 150 and
                // refreshes; a release at 120 goes back to 0.
                if (header != null && dragDistance >= dragThreshold && header.checkRefresh()) {
                    header.releaseToRefresh()
                    isRefreshing = header.doRefresh()
                    bounceCallBack?.startRefresh()
                    isRefreshing = true
                    // The list stays at the threshold until setRefreshCompleted animates it back.
                    animateTo(dragThreshold.toFloat())
                } else {
                    animateBack()
                }
            }
        }
        return true
    }

    /**
     * Single place that applies an offset: it keeps dragDistance, the child's translationY and the
     * header in step for both touch moves and animation frames.
     */
    private fun applyDrag(distance: Float) {
        dragDistance = distance
        childView?.translationY = distance
        headerView?.handleDrag(distance)
    }

    private fun animateBack() = animateTo(0f)

    /**
     * Starts from the current dragDistance, so an interrupted animation continues from where it
     * stopped.
     */
    private fun animateTo(target: Float) {
        backAnimator?.cancel()
        backAnimator = ValueAnimator.ofFloat(dragDistance, target).apply {
            duration = BACK_DURATION
            addUpdateListener { applyDrag(it.animatedValue as Float) }
            start()
        }
    }

    companion object {
        /**
         * Length in milliseconds of every settle animation.
         */
        private const val BACK_DURATION = 300L
    }
}
