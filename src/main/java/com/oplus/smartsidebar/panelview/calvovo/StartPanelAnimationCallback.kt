/*
 * Adapts an optional animation-start callback to a non-null function, so invoking it with no
 * callback does nothing.
 */
package com.oplus.smartsidebar.panelview.calvovo

class StartPanelAnimationCallback(private val animStartCallBack: (() -> Unit)?) : () -> Unit {

    override fun invoke() {
        animStartCallBack?.invoke()
    }
}
