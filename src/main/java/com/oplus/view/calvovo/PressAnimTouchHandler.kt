/*
 * Touch handler that starts the view's press animation on ACTION_DOWN and its cancel animation on
 * ACTION_UP or ACTION_CANCEL, skipping either when none is returned.
 */
package com.oplus.view.calvovo

import android.view.MotionEvent
import android.view.View
import com.oplus.smartsidebar.utils.performCancelAnim
import com.oplus.smartsidebar.utils.performPressAnim

internal object PressAnimTouchHandler : (View, MotionEvent) -> Boolean {
    override fun invoke(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.performPressAnim()?.start()
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> v.performCancelAnim()?.start()
        }
        // The handler always reports the event as not consumed.
        return false
    }
}
