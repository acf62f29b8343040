/*
 * Asks the scene utility to close the scene guide animation, passing false.
 */
package com.oplus.view

import com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene.SceneCommonUtil

internal object HoverModeChangedAction : () -> Unit {
    override fun invoke() = SceneCommonUtil.closeSceneGuideAnimationIfNeeded(false)
}
