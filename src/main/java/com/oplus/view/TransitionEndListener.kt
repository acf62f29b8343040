/*
 * Calls onEnd only when the animation ends. BreathEndListener uses it on a position change to run
 * doOnTransEnd straight after the first retract.
 */
package com.oplus.view

import android.animation.Animator

/**
 * 动画结束时执行回调
 *
 * @property onEnd 动画结束时执行的操作
 */
class TransitionEndListener( val onEnd: (Animator) -> Unit ) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
            onEnd.invoke(animation as Animator)        
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {
}
}
