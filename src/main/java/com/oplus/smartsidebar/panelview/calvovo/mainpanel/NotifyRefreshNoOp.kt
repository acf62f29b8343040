/*
 * A shared no-argument function whose invoke does nothing.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

object NotifyRefreshNoOp : () -> Unit {
    override fun invoke() {
    }
}
