/*
 * Refreshes every item in the user panel's list when invoked, and does nothing if the list has no
 * adapter.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

class CheckResetUserDataNotifyAction(private val userPanelView:UserPanelView) : () -> Unit {
    override fun invoke() {
        com.coloros.calvovo.utils.DebugLog.d("UserPanelView", "need to notifyDataSetChanged")
        userPanelView.mUserList.getAdapter()?.notifyDataSetChanged()
    }
}
