/*
 * Click handler for the all-apps entry that opens it only when no animation is running and the
 * panel is not in edit state; a missing state provider counts as not editing.
 */
package com.oplus.view.calvovo.userpanel

internal class UserPanelAllAppClickAction(private val userPanelView: UserPanelView) : () -> Unit {

    override fun invoke() {
        val isEditState = userPanelView.stateProvider?.isInEditState() ?: false
        if (!userPanelView.isAnimating && !isEditState) {
            userPanelView.onAllAppDialogAndPanelControl(true)
        }
    }
}
