/*
 * Refreshes every list row first, then recomputes the user list height.
 */
package com.oplus.view.calvovo.userpanel

internal class ShowAppLabelRefreshAction(private val userPanelView: UserPanelView) : () -> Unit {

    override fun invoke() {
        userPanelView.mUserList.adapter?.notifyDataSetChanged()
        userPanelView.refreshUserListHeight()
    }
}
