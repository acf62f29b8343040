/*
 * Animator listener that passes the animator to one of the two callbacks given at construction,
 * onEnd when it ends and onCancel when it is cancelled; start and repeat events do nothing.
 */
package com.oplus.view.calvovo

import android.animation.Animator

internal class ChangeSceneListHeightListener(
    private val onEnd: (Animator) -> Unit,
    private val onCancel: (Animator) -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator?) {
        onEnd.invoke(animation!!)
    }

    override fun onAnimationCancel(animation: Animator?) {
        onCancel.invoke(animation!!)
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
