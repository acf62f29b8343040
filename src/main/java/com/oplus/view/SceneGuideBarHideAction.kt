package com.oplus.view

import k9.runDelayed

object SceneGuideBarHideAction : () -> Unit {
    /**
     * Only the action is passed, so runDelayed uses its default for every other parameter.
     */
    override fun invoke() = runDelayed(action = SceneGuideBarShowStateHideAction)
}
