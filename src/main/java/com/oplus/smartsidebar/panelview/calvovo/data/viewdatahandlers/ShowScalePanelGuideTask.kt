/*
 * Calls ViewDataHandlerImpl.toshowGestureGuideView when invoked; it holds no state, so instances
 * are interchangeable.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl.toshowGestureGuideView

/**
 * 展示缩放面板的手势引导
 */
internal class ShowScalePanelGuideTask(): () -> Unit {
    override fun invoke() {
        toshowGestureGuideView()
    }
}
