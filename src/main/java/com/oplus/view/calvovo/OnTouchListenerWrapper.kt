/*
 * Adapts a (View, MotionEvent) -> Boolean lambda to View.OnTouchListener, returning the lambda's
 * result as whether the touch was consumed.
 */
package com.oplus.view.calvovo

import android.view.MotionEvent
import android.view.View

internal class OnTouchListenerWrapper(private val function: (View, MotionEvent) -> Boolean) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return function(view, event)
    }
}
