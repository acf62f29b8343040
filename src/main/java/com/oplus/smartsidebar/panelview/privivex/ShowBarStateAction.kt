/*
 * Asks the resident process handler, if one is set, to set the bar show state to true. With no
 * handler, nothing happens.
 */
package com.oplus.smartsidebar.panelview.privivex

import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

internal object ShowBarStateAction : () -> Unit {

    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleStateType.BAR_SHOW_STATE, true)
    }
}
