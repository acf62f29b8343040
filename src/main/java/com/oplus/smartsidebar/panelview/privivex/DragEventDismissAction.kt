/*
 * A no-argument action that asks the given helper to dismiss the reception window with its
 * animation.
 */
package com.oplus.smartsidebar.panelview.privivex

internal class DragEventDismissAction(
    private val helper: DragReceptionViewHelper
) : () -> Unit {

    override fun invoke() {
        helper.dismissReceptionWindowWithAnim()
    }
}
