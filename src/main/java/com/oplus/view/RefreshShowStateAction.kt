/*
 * Sets the panel show state to false via the resident process handler; skipped while that handler
 * is null.
 */
package com.oplus.view

import com.oplus.smartsidebar.aidl.SingleStateType as SingleState
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

internal object RefreshShowStateAction : () -> Unit {
    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleState.PANEL_SHOW_STATE, false)
    }
}
