/*
 * Stores 1 under the recent-file long-press drag tip key in TipsStore.
 */
package com.oplus.smartsidebar.panelview.privivex.view

import com.oplus.smartsidebar.utils.TipsStore

internal class CheckAndShowTipsAction : () -> Unit {
    override fun invoke() {
        TipsStore.putInt("TIPS_KEY_RECENT_FILE_LONG_PRESS_DRAG", 1)
    }
}
