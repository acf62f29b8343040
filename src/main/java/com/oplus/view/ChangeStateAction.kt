/*
 * Sets the panel show state to true via the resident process handler; does nothing while that
 * handler is null.
 */
package com.oplus.view

import com.oplus.smartsidebar.aidl.SingleStateType as SingleState
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

object ChangeStateAction : () -> Unit {
    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleState.PANEL_SHOW_STATE, true)
    }
}
