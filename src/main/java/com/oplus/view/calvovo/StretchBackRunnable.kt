/*
 * Runs after stretch-back frames stop; only while the animator still runs does it zero the
 * stretch, clear scrolling animation and unset the edit text's animator.
 */
package com.oplus.view.calvovo

import com.oplus.view.utils.setCommonAnimator

internal class StretchBackRunnable(private val listener: StretchBackUpdateListener) : Runnable {
    override fun run() {
        if (listener.commonAnimator.isRunning) {
            listener.panelView.setStretchLen(0)
            listener.panelNestedScrollView.setAnimating(false)
            setCommonAnimator(listener.panelView.mEditText, null)
        }
    }
}
