/*
 * Turns two lambdas into an AnimatorListener for the scene expand animation, with separate
 * handlers for end and cancel and no action on start or repeat.
 */
package com.oplus.view.calvovo.userpanel

import android.animation.Animator

internal class UserPanelViewExpandSceneListener(
    private val onEnd: (Animator) -> Unit,
    private val onCancel: (Animator) -> Unit
) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) = onEnd(animation)

    override fun onAnimationCancel(animation: Animator) = onCancel(animation)

    override fun onAnimationStart(animation: Animator) = Unit

}
