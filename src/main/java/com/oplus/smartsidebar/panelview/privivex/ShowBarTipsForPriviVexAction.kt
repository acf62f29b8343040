package com.oplus.smartsidebar.panelview.privivex

import prefs.TipsStore

internal object ShowBarTipsForPriviVexAction : () -> Unit {

    override fun invoke() {
        // Any value above zero makes TipCountCheckCallback choose the plain bar state.
        TipsStore.putInt("dragReceptionTipCount", 1)
    }
}
