/*
 * Starts the retract stage once the first stretch of a multi-stage animation ends, reusing one
 * ValueAnimator for every stage. It moves the animator from maxX to normalX on a position change,
 * or from maxX to backX otherwise. It then chains either TransitionEndListener with doOnTransEnd,
 * or FirstStageEndListener, which reads this object's fields to run the second stretch.
 * animScaleState is a shared holder that each stage overwrites with its own number.
 */
package com.oplus.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.PathInterpolator
import kotlin.jvm.internal.Ref

/**
 * 首次延长动画结束执行的操作
 *
 * @property breathAnimator 呼吸动画
 * @property isFromPosChange 是否由位置变化触发
 * @property maxX 延伸的最大值
 * @property normalX 位置变化时收回的目标值
 * @property backX 收回的目标值
 * @property doOnTransEnd 收回动画结束后的回调
 * @property secondMaxX 第二次延伸的值
 * @property doOnAllEnd 动画取消时的回调
 * @property animScaleState 动画状态更新
 */
class BreathEndListener( breathAnimator: ValueAnimator, isFromPosChange: Boolean, maxX: Float, normalX: Float, backX: Float, doOnTransEnd: (Animator) -> Unit, secondMaxX: Float, doOnAllEnd: (Animator) -> Unit, animScaleState: Ref.IntRef ) : Animator.AnimatorListener {
    val breathAnimator = breathAnimator
    val isFromPosChange = isFromPosChange
    val maxX = maxX
    val normalX = normalX
    val backX = backX
    val doOnTransEnd = doOnTransEnd
    val secondMaxX = secondMaxX
    val doOnAllEnd = doOnAllEnd
    val animScaleState = animScaleState

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
            // Listeners are removed before cancel(), so cancelling the finished stage does not
            // fire its listeners again or call doOnAllEnd.
            breathAnimator.removeAllListeners()
            breathAnimator.cancel()
            if (isFromPosChange) {
                breathAnimator.setFloatValues(maxX, normalX)
            } else {
                breathAnimator.setFloatValues(maxX, backX)
            }
            breathAnimator.interpolator = PathInterpolator(0.4f, 0f, 0.7f, 1f)
            breathAnimator.setDuration(367)
            if (isFromPosChange) {
                breathAnimator.addListener(TransitionEndListener(doOnTransEnd))
            } else {
                // A position change skips the second stretch and calls doOnTransEnd right after
                // this 367 ms retract. Otherwise FirstStageEndListener receives this object and
                // later reads backX, secondMaxX and the callbacks from it.
                breathAnimator.addListener(FirstStageEndListener(this))
            }
            breathAnimator.addListener(BreathCancelListener(doOnAllEnd))
            // 1 marks the retract stage; the later stages write 2, 3 and 4.
            animScaleState.element = 1
            breathAnimator.start()
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }
}
