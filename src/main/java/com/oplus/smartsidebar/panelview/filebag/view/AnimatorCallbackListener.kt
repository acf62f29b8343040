/*
 * Adapts Animator.AnimatorListener to two lambdas: end and cancel events pass the animator on,
 * while start and repeat are ignored.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import android.animation.Animator

/**
 * actually a [android.animation.Animator.AnimatorListener]
 */
class AnimatorCallbackListener(private val onEnd: (Animator) -> Unit,
                               private val onCancel: (Animator) -> Unit) : Animator.AnimatorListener {

    override fun onAnimationCancel(animator: Animator) {
        onCancel.invoke(animator)
    }

    /**
     * Android calls onAnimationEnd after onAnimationCancel too, so onEnd also runs for cancelled
     * animations.
     */
    override fun onAnimationEnd(animator: Animator) {
        onEnd.invoke(animator)
    }

    override fun onAnimationRepeat(animator: Animator) {
        // do nothing
    }

    override fun onAnimationStart(animator: Animator) {
        // do nothing
    }
}
