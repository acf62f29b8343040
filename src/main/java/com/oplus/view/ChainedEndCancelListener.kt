/*
 * Wraps end and cancel callbacks as an Animator listener. SecondStageEndListener uses it for the
 * final retract, so doOnTransEnd runs on end and doOnAllEnd runs on cancel.
 */
package com.oplus.view

import android.animation.Animator

/**
 * 用于动画结束和取消
 *
 */
class ChainedEndCancelListener( val onEnd: (Animator) -> Unit, val onCancel: (Animator) -> Unit ) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
            onEnd.invoke(animation as Animator)
    }

    override fun onAnimationCancel(animation: Animator?) {
            onCancel.invoke(animation as Animator)
    }

    override fun onAnimationStart(animation: Animator?) {

    }
}
