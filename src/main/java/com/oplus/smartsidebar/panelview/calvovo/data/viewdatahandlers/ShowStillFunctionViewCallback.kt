/*
 * Same body as ShowBaseFunctionViewCallback: passes the Int source argument to the owner's
 * handler.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

class ShowStillFunctionViewCallback(val owner: UiProcessHandler) : ((Int) -> Unit) {
    override fun invoke(from: Int) {
        owner.handleLastTransferTaskAfterUserNoticeIfNeed(from)
    }
}
