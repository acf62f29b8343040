/*
 * Runs after animatePanelBack finishes a successful drop: resets translation, scale and shadow,
 * restores window bounds, then closes the panel without another animation.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.utils.WindowUtil

internal class EndAnimCallback(
    private val panelView: FileBagPanelView,
) : () -> Unit {
    override fun invoke() {
        panelView.rootView.translationX = 0f
        panelView.rootView.translationY = 0f
        panelView.rootView.scaleX = 1.0f
        panelView.rootView.scaleY = 1.0f
        com.oplus.smartsidebar.utils.ElevationUtil.setDefaultShadow(panelView.rootView)
        WindowUtil.updateWindowBounds(
            panelView,
            0,
            0,
            animate = true
        )
        FileBagController.closeFileBagPanel(
            needAnim = false
        )
    }
}
