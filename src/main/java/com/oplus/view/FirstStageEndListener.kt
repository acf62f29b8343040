/*
 * Runs when the first retract ends and starts the second stretch on the same animator, from backX
 * to secondMaxX over 333 ms. The BreathEndListener it receives supplies the targets and callbacks.
 * It sets animScaleState to 2 and passes itself to SecondStageEndListener, which reaches those
 * values through breath.
 */
package com.oplus.view

import android.animation.Animator
import android.view.animation.PathInterpolator

/**
 * 第一次收回结束，开始第二次延伸动画
 *
 */
class FirstStageEndListener( breath: BreathEndListener ) : Animator.AnimatorListener {
    val breath = breath

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
            breath.breathAnimator.removeAllListeners()
            breath.breathAnimator.cancel()
            breath.breathAnimator.setFloatValues(breath.backX, breath.secondMaxX)
            breath.breathAnimator.interpolator = PathInterpolator(0.3f, 0f, 0.3f, 1f)
            breath.breathAnimator.setDuration(333)
            breath.breathAnimator.addListener(SecondStageEndListener(this))
            breath.breathAnimator.addListener(SecondStageCancelListener(breath.doOnAllEnd))
            breath.animScaleState.element = 2
            breath.breathAnimator.start()
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }
}
