/*
 * Sets the bar animate state to true via the resident process handler; does nothing while that
 * handler is null.
 */
package com.oplus.view

import com.oplus.smartsidebar.aidl.SingleStateType as SingleState
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

object SceneGuideBarAnimateStateAction : () -> Unit {
    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleState.BAR_ANIMATE_STATE, true)
    }
}
