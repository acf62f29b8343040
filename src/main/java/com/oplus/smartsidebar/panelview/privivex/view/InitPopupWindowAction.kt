/*
 * A no-argument action with an empty body, so invoking it has no effect.
 */
package com.oplus.smartsidebar.panelview.privivex.view

internal class InitPopupWindowAction : () -> Unit {
    override fun invoke() {
    }
}
