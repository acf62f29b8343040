/*
 * Captures the torch tip group, torch icon view, both press helpers, a RotateIconHelper and the
 * torch-state listener, all nullable, as a no-argument callback; invoke delegates to the private
 * onInvoke.
 */
package com.garberex.appcompat.scanview

internal class BindTorchTipTouchEventLambda2 constructor(
    private val torchTipGroup: TorchTipGroup?,
    private val torchIconPressHelper: PressFeedbackHelper?,
    private val torchIv: RotateLottieAnimationView?,
    private val torchTipGroupPressHelper: PressFeedbackHelper?,
    private val rotateIconHelper: RotateIconHelper?,
    private val onTorchStateChangeListener: OnTorchStateChangeListener?
) : () -> Unit {
    override fun invoke(): Unit {
        return onInvoke()
    }

    private fun onInvoke() {}
}
