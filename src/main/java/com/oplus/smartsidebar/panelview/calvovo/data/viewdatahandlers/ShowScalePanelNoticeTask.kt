/*
 * A stateless task that forwards its invocation to ViewDataHandlerImpl.toShowNoticeView with no
 * arguments.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl.toShowNoticeView

/**
 * 展示缩放面板的通知
 */
internal class ShowScalePanelNoticeTask(): () -> Unit {
    override fun invoke() {
        toShowNoticeView()
    }
}
