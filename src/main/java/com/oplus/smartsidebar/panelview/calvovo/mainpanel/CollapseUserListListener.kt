/*
 * Adapts two callbacks into an Animator.AnimatorListener: end calls onEnd, cancel calls onCancel,
 * and start and repeat are ignored.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.animation.Animator

class CollapseUserListListener(
    private val onEnd:(Animator) -> Unit,
    private val onCancel:(Animator) -> Unit
): Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {

    }

    override fun onAnimationCancel(animator: Animator) {
        onCancel(animator)
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        onEnd(animator)
    }
}
