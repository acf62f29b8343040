/*
 * Adapts two lambdas to Animator.AnimatorListener: ending and cancelling each pass the animator to
 * their own callback, while start and repeat do nothing.
 */
package com.oplus.view.calvovo

import android.animation.Animator

class ScrollThumbnailPanelBackListener(private val onEnd: (Animator) -> Unit, private val onCancel: (Animator) -> Unit) : Animator.AnimatorListener {
    override fun onAnimationEnd(animator: Animator) {
        onEnd(animator)
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
        onCancel(animator)
    }
}
