package com.oplus.view.calvovo.userpanel

/**
 * Do-nothing default for a scene-ask click callback.
 */
internal object SceneAskClickedNoop : () -> Unit {

    override fun invoke() = Unit
}
