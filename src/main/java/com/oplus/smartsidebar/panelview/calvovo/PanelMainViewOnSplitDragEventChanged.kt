/*
 * Passes a split-screen drag state on to the main panel only when neither the recent-file list nor
 * the PriviVex list is shown. It does nothing when mPanel is null.
 */
package com.oplus.smartsidebar.panelview.calvovo

import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserListPanel
import com.oplus.smartsidebar.panelview.calvovo.utils.SplitScreenHandler

internal class PanelMainViewOnSplitDragEventChanged(
    private val userListPanel: UserListPanel,
    private val panelMainView: PanelMainView
) : (SplitScreenHandler.SplitState) -> Unit {
    override fun invoke(state: SplitScreenHandler.SplitState) {
        if (!userListPanel.showRecentFile() && !userListPanel.showPriviVex()) {
            panelMainView.mPanel?.onSplitEventChanged(state)
        }
    }
}
