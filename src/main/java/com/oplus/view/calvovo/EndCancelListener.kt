/*
 * Adapts two lambdas to an AnimatorListener: onAnimationEnd goes to onEnd and onAnimationCancel
 * goes to onCancel, while start and repeat do nothing.
 */
package com.oplus.view.calvovo

import android.animation.Animator
import android.animation.Animator.AnimatorListener

//-------------------------------------
//------------ 动画简化写法 ------------
//--------------------------------------------------------------
class EndCancelListener(
    private val onEnd: (Animator) -> Unit,
    private val onCancel: (Animator) -> Unit,
) : AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        onEnd(animation)
    }

    /**
     * When an animator is cancelled, Android calls onAnimationEnd right after onAnimationCancel,
     * so both onCancel and onEnd run.
     */
    override fun onAnimationCancel(animation: Animator) {
        onCancel(animation)
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
