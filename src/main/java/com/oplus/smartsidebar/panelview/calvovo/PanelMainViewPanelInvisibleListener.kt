/*
 * Adapts two lambdas to Animator.AnimatorListener. End and cancel pass the animator on to onEnd
 * and onCancel, while start and repeat are ignored.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.animation.Animator

internal class PanelMainViewPanelInvisibleListener(
    private val onEnd: (Animator) -> Unit,
    private val onCancel: (Animator) -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        onEnd.invoke(animation)
    }

    /**
     * A platform Animator that is cancelled also calls onAnimationEnd afterwards, so a cancel runs
     * onCancel and then onEnd.
     */
    override fun onAnimationCancel(animation: Animator) {
        onCancel.invoke(animation)
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
