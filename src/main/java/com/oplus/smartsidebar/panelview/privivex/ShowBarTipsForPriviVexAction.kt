/*
 * Stores 1 under dragReceptionTipCount, the key that TipCountCheckCallback reads.
 */
package com.oplus.smartsidebar.panelview.privivex

import com.oplus.smartsidebar.utils.TipsStore

internal object ShowBarTipsForPriviVexAction : () -> Unit {

    override fun invoke() {
        TipsStore.putInt("dragReceptionTipCount", 1)
    }
}
