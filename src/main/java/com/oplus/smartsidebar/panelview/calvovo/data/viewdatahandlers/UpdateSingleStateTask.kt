/*
 * Forwards one state type and its on/off status to the resident process handler in
 * ViewDataHandlerImpl; if that handler is null, the update is dropped without any error.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl.mResidentProcessHandler

internal class UpdateSingleStateTask(
    private val type: SingleStateType,
    private val status: Boolean,
) : () -> Unit {
    override fun invoke() {
        mResidentProcessHandler?.toUpdateSingleState(type, status)
    }
}
