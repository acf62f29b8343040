/*
 * Passes the stored type to resolveNotiveViewCallBack, and is skipped when the resident process
 * handler is null.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

class ResolveNotiveViewTask(private val type: Int) : (() -> Unit) {
    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.resolveNotiveViewCallBack(type)
    }
}
