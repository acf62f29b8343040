/*
 * Refreshes all PriviVex label data with the time limit ignored, but only while the edge panel is
 * showing and the user list panel's showPriviVex returns true; otherwise does nothing.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.panelview.calvovo.PanelMainView

internal object NotifyMigrateDataCompleteTask : () -> Unit {

    override fun invoke() {
        if (ViewDataHandlerImpl.mPanelMainView?.mState == PanelMainView.State.EDGE_PANEL_SHOWING) {
            val userListPanel = ViewDataHandlerImpl.mPanelMainView?.mPanel?.userListPanel
            if (userListPanel?.showPriviVex() == true) {
                userListPanel.mPriviVexPanel?.toUpdateAllLabelData(ignoreLimitTime = true)
            }
        }
    }
}
