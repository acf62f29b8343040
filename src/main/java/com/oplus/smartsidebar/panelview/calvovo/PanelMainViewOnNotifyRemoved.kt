/*
 * Implements the String-to-Unit function type as a shared singleton, usable as a callback.
 */
package com.oplus.smartsidebar.panelview.calvovo

/**
 * Removal notifications are accepted and ignored; the given string is not read.
 */
internal object PanelMainViewOnNotifyRemoved : (String) -> Unit {
    override fun invoke(remove: String) {
    }
}
