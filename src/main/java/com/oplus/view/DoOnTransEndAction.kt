/*
 * Runs after the retract stage and turns the shared ValueAnimator into a 200 ms fade from
 * startFloatBarAlpha to endFloatBarAlpha. doOnAllEnd is registered for both end and cancel, so the
 * sequence finishes through it however the fade stops. animScaleState becomes 4 for this last
 * stage.
 */
package com.oplus.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.PathInterpolator
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * 收回动画完毕时执行，切换为透明度动画
 *
 * @property breathAnimator 呼吸动画
 * @property startFloatBarAlpha 动画开始时的alpha
 * @property endFloatBarAlpha 动画结束时的alpha
 * @property doOnAllEnd 动画结束
 */
internal class DoOnTransEndAction( breathAnimator: ValueAnimator, startFloatBarAlpha: Int, endFloatBarAlpha: Int, doOnAllEnd: (Animator) -> Unit, animScaleState: Ref.IntRef ) : Lambda<Unit>(1), (Animator) -> Unit {
    val breathAnimator = breathAnimator
    val startFloatBarAlpha = startFloatBarAlpha
    val endFloatBarAlpha = endFloatBarAlpha
    val doOnAllEnd = doOnAllEnd
    val animScaleState = animScaleState

    override fun invoke(animation: Animator) {
            breathAnimator.removeAllListeners()
            breathAnimator.cancel()
            // removeAllListeners does not remove update listeners. Any update listener still on
            // the animator now receives Int values, where earlier stages gave Float.
            breathAnimator.setIntValues(startFloatBarAlpha, endFloatBarAlpha)
            breathAnimator.interpolator = PathInterpolator(0.3f, 0f, 0.2f, 1f)
            breathAnimator.setDuration(200)
            breathAnimator.addListener(
                DoOnTransEndListener(
                    doOnAllEnd,
                    doOnAllEnd
                )
            )
            animScaleState.element = 4
            breathAnimator.start()
    }
}
