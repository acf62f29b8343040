/*
 * Sets the bar show state to false via the resident process handler; does nothing while that
 * handler is null.
 */
package com.oplus.view

import com.oplus.smartsidebar.aidl.SingleStateType as SingleState
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

internal object SceneGuideBarShowStateHideAction : () -> Unit {
    override fun invoke() {
        ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleState.BAR_SHOW_STATE, false)
    }
}
