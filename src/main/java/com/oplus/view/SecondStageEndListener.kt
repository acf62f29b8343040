/*
 * Runs when the second stretch ends and starts the final retract on the shared animator, from
 * secondMaxX back to backX over 433 ms, setting animScaleState to 3. It reaches the animator,
 * targets and callbacks through FirstStageEndListener's breath, the BreathEndListener that began
 * the chain.
 */
package com.oplus.view

import android.animation.Animator
import android.view.animation.PathInterpolator

/**
 * 第二次延伸结束，开始收回动画
 *
 */
class SecondStageEndListener( firstStage: FirstStageEndListener ) : Animator.AnimatorListener {
    val firstStage = firstStage

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
            firstStage.breath.breathAnimator.removeAllListeners()
            firstStage.breath.breathAnimator.cancel()
            firstStage.breath.breathAnimator.setFloatValues(
                firstStage.breath.secondMaxX,
                firstStage.breath.backX
            )
            firstStage.breath.breathAnimator.interpolator =
                PathInterpolator(0.4f, 0f, 0.4f, 1f)
            firstStage.breath.breathAnimator.setDuration(433)
            // One listener covers both outcomes of this stage: doOnTransEnd runs on end and
            // doOnAllEnd runs on cancel.
            firstStage.breath.breathAnimator.addListener(
                ChainedEndCancelListener(
                    firstStage.breath.doOnTransEnd,
                    firstStage.breath.doOnAllEnd
                )
            )
            firstStage.breath.animScaleState.element = 3
            firstStage.breath.breathAnimator.start()
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }
}
