/*
 * Bundles the torch icon, its press helper, a RotateIconHelper and an optional torch-state
 * listener into a callback; invoking it plays the icon's not-pressed scale animation, then has
 * RotateIconHelper update the icon with that listener.
 */
package com.garberex.appcompat.scanview

internal class BindTorchTipTouchEventNestedLambda constructor(
    private val torchIconPressHelper: PressFeedbackHelper,
    private val torchIv: RotateLottieAnimationView,
    private val rotateIconHelper: RotateIconHelper,
    private val onTorchStateChangeListener: OnTorchStateChangeListener?
) : () -> Unit {
    override fun invoke(): Unit {
        return onInvoke()
    }

    private fun onInvoke() {
        torchIconPressHelper.executeScaleAnimator(false, torchIv)
        rotateIconHelper.updateTorchIcon(torchIv, onTorchStateChangeListener)
    }
}
