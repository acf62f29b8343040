/*
 * Given an adapter position, switches the recent-file panel and the PriviVex panel into edit mode
 * if they are not already editing, and marks that item as selected. Each panel is handled on its
 * own and is skipped when it is null. The PriviVex panel also requires showPriviVex() to be true.
 */
package com.oplus.smartsidebar.panelview.calvovo

import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.AbsItemViewHolder
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.PriviVexSingleItemViewHolder

internal class PanelMainViewEnterEditCallback(
    private val userPanelView: UserPanelView
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val recentFilePanel = userPanelView.userListPanel.mRecentFilePanel
        if (recentFilePanel != null) {
            if (!recentFilePanel.checkInEditState()) {
                recentFilePanel.onEditMenuClick(true)
                recentFilePanel.setPressItemSelected(position)
            }
        }
        val priviVexPanel = userPanelView.userListPanel.mPriviVexPanel
        if (priviVexPanel != null && userPanelView.userListPanel.showPriviVex()) {
            if (!priviVexPanel.checkInEditState()) {
                // findViewHolderForAdapterPosition returns null when no view is bound at that
                // position. In that case only edit mode is entered, and no item is selected.
                val vh = priviVexPanel.recyclerView.findViewHolderForAdapterPosition(
                    position)
                priviVexPanel.onEditMenuClick(position, true)
                if (vh is PriviVexSingleItemViewHolder) {
                    val itemViewHolder: AbsItemViewHolder = vh
                    val checkbox = itemViewHolder.checkbox
                    // Selection is applied only when a checkbox exists with state 0. Both the
                    // holder's view and the panel's selection are updated together, so they stay
                    // in step.
                    if (checkbox != null &&
                        checkbox.state == 0) {
                        itemViewHolder.onSelected(true)
                        priviVexPanel.handleItemSelect(position, true)
                    }
                }
            }
        }
    }
}
