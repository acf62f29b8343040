/*
 * Plays the helper's dismiss animation and passes TipCountCheckCallback to choose what the bar
 * shows afterwards.
 */
package com.oplus.smartsidebar.panelview.privivex

internal class ShowOrDismissAnimAction(
    private val helper: DragReceptionViewHelper
) : () -> Unit {

    override fun invoke() {
        helper.playShowOrDismissAnim(isShow = false, endCallback = TipCountCheckCallback)
    }
}
