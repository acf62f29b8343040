/*
 * A singleton no-argument callback whose invocation only calls ViewDataHandlerImpl.rebuildView.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl.rebuildView

/**
 * 主题切换后重建视图
 */
internal object ThemeChangedTask : () -> Unit {
    override fun invoke() {
        rebuildView()
    }
}
