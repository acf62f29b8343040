/*
 * Passes an animator's end and cancel events to the two given lambdas, and ignores start and
 * repeat. A cancelled animation runs onCancel and then onEnd, because Android fires onAnimationEnd
 * after the cancel.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.animation.Animator

class ShowOrDismissAnimListener(
    val onEnd: (Animator) -> Unit,
    val onCancel: (Animator) -> Unit,
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        onEnd.invoke(animation)
    }

    override fun onAnimationCancel(animation: Animator) {
        onCancel.invoke(animation)
    }

    override fun onAnimationStart(animation: Animator) {}
}
