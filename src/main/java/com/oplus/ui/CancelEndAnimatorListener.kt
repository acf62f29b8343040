/*
 * Adapts Animator.AnimatorListener to two SingleArgCallback hooks: end and cancel each pass the
 * animator to their own callback, while start and repeat are ignored.
 */
package com.oplus.ui

import android.animation.Animator
import callback.SingleArgCallback

class CancelEndAnimatorListener(private val endCallback: SingleArgCallback, private val
cancelCallback: SingleArgCallback):Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        endCallback.invoke(animation)
    }

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {
        cancelCallback.invoke(animation)
    }

    override fun onAnimationStart(animation: Animator) {}
}
