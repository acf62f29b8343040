/*
 * Adapts two lambdas to an AnimatorListener, passing the animator on end and on cancel and
 * ignoring start and repeat.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.animation.Animator
import android.animation.Animator.AnimatorListener

/** the listener triggers [onEnd] when animation end and triggers [onCancel] when cancel */
class AnimatorEndCancelListener(
  private val onEnd: (Animator) -> Unit,
  private val onCancel: (Animator) -> Unit,
) : AnimatorListener {

  override fun onAnimationEnd(animation: Animator) {
    onEnd(animation)
  }

  override fun onAnimationRepeat(animation: Animator) {
  }

  /**
   * Android animators also call onAnimationEnd after a cancel, so onEnd runs then too.
   */
  override fun onAnimationCancel(animation: Animator) {
    onCancel(animation)
  }

  override fun onAnimationStart(animation: Animator) {
  }

}
