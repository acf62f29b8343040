/*
 * Rebinds all rows, then refreshes the recent-data zone and recomputes the list height, in that
 * order.
 */
package com.oplus.view.calvovo.userpanel

internal class RecentStateRefreshAction(private val panel: UserPanelView) : () -> Unit {
    override fun invoke() {
        panel.mUserList.adapter?.notifyDataSetChanged()
        panel.refreshRecentDataZone()
        panel.refreshUserListHeight()
    }
}
