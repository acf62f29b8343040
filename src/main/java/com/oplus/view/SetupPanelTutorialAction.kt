/*
 * Shows the tutorial dialog from the scene turn-on bottom dialog view.
 */
package com.oplus.view

import com.oplus.smartsidebar.panelview.calvovo.custom.SceneTurnOnBottomDialogView

internal object SetupPanelTutorialAction : () -> Unit {
    override fun invoke() = SceneTurnOnBottomDialogView.showTutorialDialog()
}
