/*
 * Sets the edit button's final alpha when its animation ends. When leaving edit mode, it also
 * removes the complete button from the user-list panel.
 */
package com.oplus.view.calvovo.userpanel

import android.animation.Animator
import com.oplus.view.calvovo.utils.CustomButton

internal class UserPanelViewEditButtonEndAction(
    private val button: CustomButton,
    private val endAlpha: Float,
    private val inEdit: Boolean,
    private val panel: UserPanelView
) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        button.alpha = endAlpha
        if (!inEdit) {
            panel.mUserListPanel.onRemoveCompleteBtn()
        }
    }
}
