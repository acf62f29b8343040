/*
 * Forwards only the cancel event of an Animator to onCancel. Start, end and repeat do nothing, so
 * an animation that finishes normally never calls it.
 */
package com.oplus.view

import android.animation.Animator

/**
 * 第一阶段动画被取消时
 *
 */
class BreathCancelListener( val onCancel: (Animator) -> Unit ) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {

    }

    override fun onAnimationCancel(animation: Animator?) {
            onCancel.invoke(animation as Animator)
    }

    override fun onAnimationStart(animation: Animator?) {

    }
}
