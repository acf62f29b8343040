/*
 * Forwards an Animator's start, end and cancel events to three caller-supplied lambdas, each
 * receiving the same Animator. Repeat events are dropped, so a repeating animation triggers
 * nothing per cycle.
 */
package com.oplus.view.calvovo.userpanel

import android.animation.Animator

class UserPanelViewAnimatorListener(
    private val onEnd: (Animator) -> Unit,
    private val onCancel: (Animator) -> Unit,
    private val onStart: (Animator) -> Unit
    ) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
        onCancel(animation);
    }

    override fun onAnimationEnd(animation: Animator) {
        onEnd(animation);
    }

    override fun onAnimationStart(animation: Animator) {
        onStart(animation);
    }

    override fun onAnimationRepeat(animation: Animator) = Unit

}
