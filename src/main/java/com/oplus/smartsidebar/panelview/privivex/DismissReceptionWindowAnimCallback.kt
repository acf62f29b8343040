package com.oplus.smartsidebar.panelview.privivex

import com.oplus.smartsidebar.utils.runSafely

/**
 * Ignores the Boolean result and always hands ShowBarStateOnDismissAction to runSafely.
 */
internal object DismissReceptionWindowAnimCallback : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        runSafely(ShowBarStateOnDismissAction)
    }
}
