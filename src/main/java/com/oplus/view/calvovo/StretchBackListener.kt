/*
 * Turns an end lambda and a cancel lambda into an Animator.AnimatorListener that forwards the
 * animator to each; start and repeat events are ignored.
 */
package com.oplus.view.calvovo

import android.animation.Animator

class StretchBackListener(private val onEnd: (Animator) -> Unit, private val onCancel: (Animator) -> Unit) : Animator.AnimatorListener {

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
