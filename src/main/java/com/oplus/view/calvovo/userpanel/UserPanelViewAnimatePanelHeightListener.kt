/*
 * Adapts two lambdas into an Animator.AnimatorListener for the panel-height animation, so callers
 * react only to end and cancel while start and repeat events do nothing.
 */
package com.oplus.view.calvovo.userpanel

import android.animation.Animator

internal class UserPanelViewAnimatePanelHeightListener(
    private val onEnd: (Animator) -> Unit,
    private val onCancel: (Animator) -> Unit
) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) = onEnd(animation)

    override fun onAnimationCancel(animation: Animator) = onCancel.invoke(animation)

    override fun onAnimationStart(animation: Animator) = Unit
    
}
