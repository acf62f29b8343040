/*
 * Callback that passes its Int source argument to the owner's
 * handleLastTransferTaskAfterUserNoticeIfNeed.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

class ShowBaseFunctionViewCallback(val owner: UiProcessHandler) : ((Int) -> Unit) {
    override fun invoke(from: Int) {
        owner.handleLastTransferTaskAfterUserNoticeIfNeed(from)
    }
}
