/*
 * Logs under the ViewDataHandlerImpl tag, then calls SauUtil.subscribeRequestSau with true.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.SauUtil

object ShowSauViewTask : (() -> Unit) {
    override fun invoke() {
        DebugLog.d("ViewDataHandlerImpl", "toShowSauView")
        SauUtil.subscribeRequestSau(true)
    }
}
