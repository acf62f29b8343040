/*
 * At the start of the edit button's animation, and only when entering edit mode, this hides the
 * edit button and adds the complete button to the panel.
 */
package com.oplus.view.calvovo.userpanel

import android.animation.Animator
import com.oplus.view.calvovo.utils.CustomButton

internal class UserPanelViewEditButtonStartAction(
    private val inEdit: Boolean,
    private val editButton: CustomButton,
    private val panel: UserPanelView
) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        if (inEdit) {
            editButton.alpha = 0f
            panel.mUserListPanel.onAddCompleteBtn(panel.mStateProvider, editButton)
        }
    }
}
