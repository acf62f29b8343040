/*
 * Implements the no-argument function type as a shared singleton, usable wherever such a callback
 * is expected.
 */
package com.oplus.smartsidebar.panelview.calvovo

/**
 * Refresh notifications are accepted and ignored; invoking this changes nothing.
 */
internal object PanelMainViewOnNotifyRefresh : () -> Unit {
    override fun invoke() {
    }
}
