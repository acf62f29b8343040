/*
 * Callable singleton that tells the resident process handler, when one is set, to mark the bar
 * hidden.
 */
package com.oplus.smartsidebar.panelview.privivex

import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

object ReceptionBarHideAction : () -> Unit {

    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleStateType.BAR_SHOW_STATE, false)
    }
}
