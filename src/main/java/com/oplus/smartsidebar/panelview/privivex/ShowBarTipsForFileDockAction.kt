/*
 * Asks the resident process handler, if one is set, to set the file dock bar tips state to true.
 * With no handler, nothing happens.
 */
package com.oplus.smartsidebar.panelview.privivex

import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

internal object ShowBarTipsForFileDockAction : () -> Unit {

    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleStateType.BAR_TIPS_SHOW_FOR_FILE_DOCK, true)
    }
}
