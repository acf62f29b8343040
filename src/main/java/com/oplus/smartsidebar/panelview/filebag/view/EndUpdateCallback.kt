/*
 * Cross-fades the header in and the hint out; e.g. fraction 0.25 gives header alpha 0.25, hint
 * 0.75.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import android.view.View

internal class EndUpdateCallback(
    private val titleView: View,
    private val panelView: FileBagPanelView,
) : (Float) -> Unit {
    override fun invoke(animatorValue: Float) {
        titleView.alpha = animatorValue
        panelView.dragHintView.alpha = 1 - animatorValue
    }
}
