/*
 * Passes only an animator's end and cancel events to the two given lambdas, and ignores start and
 * repeat. Because Android follows a cancel with an end event, a cancelled animation runs onCancel
 * first and then onEnd.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.animation.Animator

class DragAndDropHitAnimListener(
    val onEnd: (Animator) -> Unit,
    val onCancel: (Animator) -> Unit,
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {
        onCancel.invoke(animation)
    }

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        onEnd.invoke(animation)
    }
}
