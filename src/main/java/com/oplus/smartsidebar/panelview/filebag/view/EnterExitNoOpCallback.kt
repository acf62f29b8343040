/*
 * A no-argument callback that does nothing, for callers requiring one.
 */
package com.oplus.smartsidebar.panelview.filebag.view

internal object EnterExitNoOpCallback : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
