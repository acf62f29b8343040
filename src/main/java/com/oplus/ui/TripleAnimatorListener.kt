/*
 * Routes the start, end and cancel events of an Animator to three SingleArgCallback hooks, passing
 * the animator along, and ignores repeat events. For a standard ValueAnimator, cancel is followed
 * by end, so both of those callbacks run.
 */
package com.oplus.ui

import android.animation.Animator
import callback.SingleArgCallback

class TripleAnimatorListener(private val endCallback: SingleArgCallback, private
                             val cancelCallback: SingleArgCallback,private
                             val startCallback:SingleArgCallback) :
    Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        endCallback.invoke(animation)
    }

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {
        cancelCallback.invoke(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        startCallback.invoke(animation)
    }
}
