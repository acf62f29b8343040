/*
 * Animator listener that passes the finished or cancelled animator to the matching constructor
 * callback, onEnd or onCancel; start and repeat events are left empty.
 */
package com.oplus.view.calvovo

import android.animation.Animator

internal class CollapseUserListListener(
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
