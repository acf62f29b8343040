/*
 * Animator action that settles a CombinedImageView into its final edit state and clears its stored
 * add animator.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.animation.Animator
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.utils.setAddAnimator

/** for [com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserViewHolder.notifyStateChange] */
internal class UserViewHolderNotifyStateChangeDoLast(
  private val view: CombinedImageView,
  private val isInEditState: Boolean,
) : (Animator) -> Unit {

  override fun invoke(animator: Animator) {
    // Sets the end value whatever alpha the animation left, so the edit drawable ends fully shown
    // or fully hidden.
    view.mEditDrawableAlpha = if (isInEditState) 1f else 0f
    view.invalidate()
    if (!isInEditState) {
      view.mDrawEditType = 0
    }
    view.setAddAnimator(null)
  }
}
