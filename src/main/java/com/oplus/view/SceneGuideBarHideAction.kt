/*
 * Hands the bar show state hide action to runDelayed with default parameters.
 */
package com.oplus.view

import com.oplus.smartsidebar.utils.runDelayed

object SceneGuideBarHideAction : () -> Unit {
    override fun invoke() = runDelayed(block = SceneGuideBarShowStateHideAction)
}
