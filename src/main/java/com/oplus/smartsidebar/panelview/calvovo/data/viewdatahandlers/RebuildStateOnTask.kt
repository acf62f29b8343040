/*
 * Sets PANEL_REBUILD_STATE to true on the resident process handler, and does nothing when that
 * handler is null.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.aidl.SingleStateType

object RebuildStateOnTask : (() -> Unit) {
    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleStateType.PANEL_REBUILD_STATE, true)
    }
}
