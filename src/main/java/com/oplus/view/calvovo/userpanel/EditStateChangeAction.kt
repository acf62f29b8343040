/*
 * Callback that asks the user panel to expand its user list when invoked.
 */
package com.oplus.view.calvovo.userpanel

internal class EditStateChangeAction(private val userPanelView: UserPanelView) : () -> Unit {

    override fun invoke() = userPanelView.expandUserList()
}
