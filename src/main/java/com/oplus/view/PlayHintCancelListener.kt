/*
 * Forwards only cancellation of an Animator to onCancel. Start, end and repeat are no-ops, so a
 * normally finished animation never calls it.
 */
package com.oplus.view

import android.animation.Animator

/**
 * 动画取消时执行回调
 *
 */
class PlayHintCancelListener( val onCancel: (Animator) -> Unit ) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {}

    override fun onAnimationEnd(animation: Animator?) {}

    override fun onAnimationCancel(animation: Animator?) {
            onCancel.invoke(animation as Animator)
    }

    override fun onAnimationStart(animation: Animator?) {}
}
