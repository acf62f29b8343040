/*
 * Sends the animator's end and cancel events to the two supplied callbacks; the nullable framework
 * argument is asserted non-null with !!, and start and repeat do nothing.
 */
package com.oplus.view.calvovo

import android.animation.Animator

/**
 * 进入拖动态动画的结束监听
 */
internal class EnterDragStateListener(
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
