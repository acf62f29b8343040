/*
 * A singleton no-argument callback: invoking it sends PANEL_SHOW_STATE with false through
 * toUpdateSingleState, the counterpart of PanelMainViewChangeState, which sends true.
 */
package com.oplus.smartsidebar.panelview.calvovo

import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

/**
 * Reports the panel as not shown; skipped while no resident-process handler exists.
 */
internal object PanelMainViewRefreshShowState : () -> Unit {
    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleStateType.PANEL_SHOW_STATE, false)
    }
}
