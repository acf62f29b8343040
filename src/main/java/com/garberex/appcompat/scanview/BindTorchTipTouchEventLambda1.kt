/*
 * Wraps a nullable torch tip group and its press helper as a no-argument callback whose invoke
 * delegates to onInvoke.
 */
package com.garberex.appcompat.scanview

internal class BindTorchTipTouchEventLambda1 constructor(
    private val torchTipGroup: TorchTipGroup?,
    private val torchTipGroupPressHelper: PressFeedbackHelper?
) : () -> Unit {
    override fun invoke(): Unit {
        return onInvoke()
    }

    private fun onInvoke() {}
}
