/*
 * Gesture-listener interface whose default methods let an implementer override only the callbacks
 * it needs. Every GestureDetector callback defaults to claiming the event, except the two void
 * ones, which do nothing. dispatchTouchEvent routes raw move events to onMove, and up and cancel
 * events to onUp. getNewGestureDetector builds a detector that reports back to this same handler.
 */
package com.oplus.smartsidebar.panelview.calvovo.base

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.VelocityTracker
import com.coloros.common.App

interface TouchHandler : GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Matches action, not actionMasked, so pointer-down and pointer-up events of a second
        // finger fall through to else. Every branch returns false.
        return when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                onMove(ev)
                false
            }

            // A cancel is handled the same way as a lift, so onUp also runs when a gesture is
            // aborted.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                onUp(ev)
                false
            }

            else -> false
        }
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    fun onMove(e: MotionEvent) {

    }

    fun onUp(e: MotionEvent) {

    }

    fun getNewGestureDetector(): GestureDetector {
        // Each call builds a new detector; since this handler also implements OnDoubleTapListener,
        // the detector delivers double-tap callbacks to it as well.
        return GestureDetector(App.sContext, this)
    }

    fun getNewObtainVelocityTracker(): VelocityTracker {
        // Taken from the platform pool; the caller should recycle it when done.
        return VelocityTracker.obtain()
    }

    override fun onDown(e: MotionEvent): Boolean {
        // A true onDown lets the detector report the down as handled, which keeps later events of
        // the gesture coming.
        return true
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }

    override fun onScroll(
        e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float
    ): Boolean {
        return true
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onFling(
        e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float
    ): Boolean {
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return true
    }

}
