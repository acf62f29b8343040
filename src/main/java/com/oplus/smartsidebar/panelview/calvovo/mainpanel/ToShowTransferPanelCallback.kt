/*
 * When invoked with true, shows the permission dialog with the all-file transfer text. The
 * transfer panel or dialog then opens with autoEnter only if that call returns true; false skips
 * both.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.oplus.smartsidebar.panelview.filebag.utils.PermissionUtils
import app.res.StringIds

class ToShowTransferPanelCallback(private val storageAsqPageJumpCallback:(Boolean) -> Unit,
    private val userPanelView: UserPanelView,
    private val autoEnter:Boolean): (Boolean) -> Unit {

    override fun invoke(boolean:Boolean) {
        if (boolean
            && PermissionUtils.showPermissionDialog(
                storageAsqPageJumpCallback,
                StringIds.coloros_ep_transfer_all_file_permission_desc
            )
        ) {
            userPanelView.toShowTransferPanelOrDialog(autoEnter)
        }
    }
}
