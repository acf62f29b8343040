/*
 * Mirror of EndUpdateCallback: fraction 0.25 gives hint alpha 0.25 and header 0.75, fading the
 * header out.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import android.view.View

internal class StartUpdateCallback(
    private val panelView: FileBagPanelView,
    private val titleView: View,
) : (Float) -> Unit {
    override fun invoke(animatorValue: Float) {
        panelView.dragHintView.alpha = animatorValue
        titleView.alpha = 1 - animatorValue
    }
}
