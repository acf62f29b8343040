package com.oplus.view.calvovo.userpanel

/**
 * Callback that forwards an edit-button click to the user panel's parent notification.
 */
internal class UserPanelEditClickAction(private val userPanelView: UserPanelView) : () -> Unit {

    override fun invoke() = userPanelView.notifyParentEditButtonClicked()
}
