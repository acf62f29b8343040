package com.oplus.view

import k9.runDelayed

internal object SceneGuideAnimateAction : () -> Unit {
    /**
     * Defers the animate-state update through runDelayed using its default delay arguments.
     */
    override fun invoke() = runDelayed(action = SceneGuideBarAnimateStateAction)
}
