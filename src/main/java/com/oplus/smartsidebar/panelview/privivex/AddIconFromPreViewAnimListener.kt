/*
 * Passes an animator's start, end and cancel events to three lambdas supplied by the caller, and
 * each lambda receives the animator that fired. Repeat events are ignored. On Android, cancel() is
 * followed by onAnimationEnd, so onCancel then onEnd both run.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.animation.Animator

class AddIconFromPreViewAnimListener(
    val onEnd: (Animator) -> Unit,
    val onCancel: (Animator) -> Unit,
    val onStart: (Animator) -> Unit,
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        onEnd.invoke(animation)
    }

    override fun onAnimationCancel(animation: Animator) {
        onCancel.invoke(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        onStart.invoke(animation)
    }
}
