/*
 * Reports whether the panel main view is in the FLOAT_BAR_SHOWING state; returns false when there
 * is no panel main view.
 */
package com.oplus.view

import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl

object SceneGuideFloatBarShowingCheck : () -> Boolean {
    override fun invoke(): Boolean {
        return ViewDataHandlerImpl.mPanelMainView?.mState == PanelMainView.State.FLOAT_BAR_SHOWING
    }
}
