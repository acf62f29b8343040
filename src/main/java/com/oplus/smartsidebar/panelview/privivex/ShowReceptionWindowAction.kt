/*
 * Asks the resident process handler, if one is set, to set the bar show state to false, the
 * opposite of ShowBarStateAction.
 */
package com.oplus.smartsidebar.panelview.privivex

import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

internal object ShowReceptionWindowAction : () -> Unit {

    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleStateType.BAR_SHOW_STATE, false)
    }
}
