/*
 * Clears the blur cache through BlurUtil first, so the cache is already empty when
 * ViewDataHandlerImpl.rebuildView runs.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl.rebuildView
import com.oplus.smartsidebar.utils.BlurUtil

/**
 * 修改毛玻璃状态
 */
internal class UpdateBlurStateTask(): () -> Unit {
    override fun invoke() {
        BlurUtil.clearBlurCache()
        rebuildView()
    }
}
