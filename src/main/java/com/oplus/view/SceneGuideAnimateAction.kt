/*
 * Hands the bar animate state action to runDelayed with its default parameters.
 */
package com.oplus.view

import com.oplus.smartsidebar.utils.runDelayed

internal object SceneGuideAnimateAction : () -> Unit {
    override fun invoke() = runDelayed(block = SceneGuideBarAnimateStateAction)
}
