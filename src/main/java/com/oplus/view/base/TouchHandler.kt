/*
 * Gives touch handlers default behaviour. dispatchTouchEvent turns up and cancel events into onUp
 * and move events into onMove. Every gesture and double-tap callback claims its event by returning
 * true. The interface implements both listener types, so the detector from getNewGestureDetector
 * delivers taps, scrolls, flings and double taps to this one object.
 */
package com.oplus.view.base

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.VelocityTracker
import com.coloros.common.App

interface TouchHandler : GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {

    fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    fun onUp(e: MotionEvent) {}

    fun onMove(e: MotionEvent) {}

    /**
     * 抬起或取消时回调 onUp，移动时回调 onMove
     */
    fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // ev.action is compared whole, so pointer-up and pointer-down actions for extra fingers
        // match no branch; every path returns false.
        when (ev.action) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> onUp(ev)
            MotionEvent.ACTION_MOVE -> {
                onMove(ev)
                return false
            }
        }
        return false
    }

    /**
     * Each call takes a tracker from VelocityTracker.obtain, and the caller is expected to recycle
     * it.
     */
    fun getNewObtainVelocityTracker(): VelocityTracker {
        return VelocityTracker.obtain()
    }

    fun getNewGestureDetector(): GestureDetector {
        // Builds a new detector on App.sContext with this object as its listener, and
        // GestureDetector picks up the double-tap listener from that same object.
        return GestureDetector(App.sContext, this)
    }

    // =================================== GestureDetector.OnGestureListener ================================== //

    override fun onDown(e: MotionEvent): Boolean =
        true

    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean = true

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean = true

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean = true


    // =================================== GestureDetector.OnDoubleTapListener ================================== //

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean =
        true

    override fun onDoubleTapEvent(e: MotionEvent): Boolean =
        true

    override fun onDoubleTap(e: MotionEvent): Boolean =
        true

}
