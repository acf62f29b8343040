/*
 * Calls onCancel only when the second stretch is cancelled. FirstStageEndListener passes
 * doOnAllEnd here and leaves a normal end to SecondStageEndListener.
 */
package com.oplus.view

import android.animation.Animator

/**
 * 第二阶段动画被取消时
 *
 */
class SecondStageCancelListener( val onCancel: (Animator) -> Unit ) : Animator.AnimatorListener {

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
