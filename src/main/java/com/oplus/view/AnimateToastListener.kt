/*
 * Wraps two callbacks as an Animator listener and ignores start and repeat events.
 */
package com.oplus.view

import android.animation.Animator

/**
 * 用于动画结束和取消
 *
 */
class AnimateToastListener( val onEnd: (Animator) -> Unit, val onCancel: (Animator) -> Unit ) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
            // Android also sends onAnimationEnd after a cancel, so a cancelled animation runs
            // onCancel first and then onEnd.
            onEnd.invoke(animation as Animator)
    }

    override fun onAnimationCancel(animation: Animator?) {
            onCancel.invoke(animation as Animator)
    }

    override fun onAnimationStart(animation: Animator?) {

    }
}
