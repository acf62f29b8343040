/*
 * Calls onEnd when the fade ends and onCancel when it is cancelled; DoOnTransEndAction passes
 * doOnAllEnd for both. Because Android sends an end event after a cancel, the callback can run
 * twice.
 */
package com.oplus.view

import android.animation.Animator

/**
 * 透明度动画结束或取消时执行回调
 *
 */
class DoOnTransEndListener( val onEnd: (Animator) -> Unit, val onCancel: (Animator) -> Unit ) : Animator.AnimatorListener {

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
