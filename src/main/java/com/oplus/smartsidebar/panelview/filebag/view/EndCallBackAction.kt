package com.oplus.smartsidebar.panelview.filebag.view

import android.view.View

/**
 * Finishes the launcher-mode restore: corner radius follows the final scale, the header becomes
 * fully visible and the drag hint is removed.
 */
internal class EndCallBackAction(
    private val panelView: FileBagPanelView,
    private val titleView: View,
) : () -> Unit {
    override fun invoke() {
        panelView.updateCornerRadiusFrom(panelView.rootView.scaleX)
        titleView.alpha = 1.0f
        panelView.dragHintView.alpha = 0.0f
        panelView.dragHintView.visibility = View.GONE
    }
}
