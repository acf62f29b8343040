package com.oplus.view

import com.oplus.resident.models.aidl.SingleState
import com.oplus.view.data.viewdatahandlers.ViewDataHandlerImpl

internal object SceneGuideBarShowStateHideAction : () -> Unit {
    override fun invoke() {
        // Clears the bar-show state. Skipped silently when the resident handler is null.
        val residentProcessHandler = ViewDataHandlerImpl.mResidentProcessHandler
        residentProcessHandler?.toUpdateSingleState(SingleState.BAR_SHOW_STATE, false)
    }
}
