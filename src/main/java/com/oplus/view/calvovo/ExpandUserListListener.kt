/*
 * Animator listener whose end and cancel events call the onEnd and onCancel functions passed in,
 * each receiving the animator; start and repeat callbacks are empty.
 */
package com.oplus.view.calvovo

import android.animation.Animator

internal class ExpandUserListListener(
    private val onEnd: (Animator) -> Unit,
    private val onCancel: (Animator) -> Unit
) :
    Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator?) {
        onEnd(animation!!)
    }

    override fun onAnimationCancel(animation: Animator?) {
        onCancel(animation!!)
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
