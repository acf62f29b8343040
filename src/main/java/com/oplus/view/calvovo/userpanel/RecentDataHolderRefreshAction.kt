/*
 * Clears the recent-app row's tag, empties the recycled view pool and rebinds all rows so no row
 * reuses a pooled view.
 */
package com.oplus.view.calvovo.userpanel

internal class RecentDataHolderRefreshAction(private val panel: UserPanelView) : () -> Unit {
    override fun invoke() {
        panel.findViewHolder(ViewType.RECENT_APP)?.clearRecentTag()
        panel.mUserList.recycledViewPool.clear()
        panel.mUserList.adapter?.notifyDataSetChanged()
    }
}
