package com.oplus.view

import com.oplus.resident.models.aidl.SingleState
import com.oplus.view.data.viewdatahandlers.ViewDataHandlerImpl

object SceneGuideBarAnimateStateAction : () -> Unit {
    override fun invoke() {
        // Sets the bar-animate state to true. Skipped silently when the resident handler is null.
        val residentProcessHandler = ViewDataHandlerImpl.mResidentProcessHandler
        residentProcessHandler?.toUpdateSingleState(SingleState.BAR_ANIMATE_STATE, true)
    }
}
