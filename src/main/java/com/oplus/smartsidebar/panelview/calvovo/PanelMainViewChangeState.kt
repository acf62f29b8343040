/*
 * A singleton no-argument callback: invoking it sends PANEL_SHOW_STATE with true through
 * toUpdateSingleState, the counterpart of PanelMainViewRefreshShowState, which sends false.
 */
package com.oplus.smartsidebar.panelview.calvovo

import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

/**
 * Reports the panel as shown; does nothing while no resident-process handler is set.
 */
internal object PanelMainViewChangeState : () -> Unit {
    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleStateType.PANEL_SHOW_STATE, true)
    }
}
