/*
 * Adapts Animator.AnimatorListener to two lambdas: end and cancel events pass the animator to
 * onEnd and onCancel, and start and repeat do nothing.
 */
package com.oplus.view.calvovo

import android.animation.Animator

class RecentZoneAnimatorListener2(
    private val onEnd: (Animator) -> Unit,
    private val onCancel: (Animator) -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {

    }

    override fun onAnimationEnd(animator: Animator) {
        onEnd(animator)
    }

    override fun onAnimationCancel(animator: Animator) {
        onCancel(animator)
    }

    override fun onAnimationStart(animator: Animator) {

    }
}
