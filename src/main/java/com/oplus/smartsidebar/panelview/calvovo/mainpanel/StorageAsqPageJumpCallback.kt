/*
 * When invoked with true, closes the panel at once through its edit state provider; with false, or
 * with no provider, nothing happens.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateProvider

class StorageAsqPageJumpCallback(private val userPanelView: UserPanelView) : (Boolean) -> Unit {

    override fun invoke(isGranted: Boolean) {
        if (isGranted) {
            val editStateProvider: IEditStateProvider? =
                userPanelView.mUserListPanel.getStateProvider()
            editStateProvider?.closePanelImmediately()
        }
    }
}
