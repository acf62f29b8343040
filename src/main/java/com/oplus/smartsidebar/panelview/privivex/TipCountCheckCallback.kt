/*
 * Ignores the Boolean result and picks a bar action from the stored tip count, running that action
 * through runSafely.
 */
package com.oplus.smartsidebar.panelview.privivex

import com.oplus.smartsidebar.utils.runSafely
import com.oplus.smartsidebar.utils.TipsStore

internal object TipCountCheckCallback : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        // A count of zero or below shows the file dock tips. A count of 1, as
        // ShowBarTipsForPriviVexAction stores, shows the bar instead.
        if (TipsStore.getInt("dragReceptionTipCount") <= 0) {
            runSafely(ShowBarTipsForFileDockAction)
        } else {
            runSafely(ShowBarStateAction)
        }
    }
}
