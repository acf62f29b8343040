/*
 * Split-drag listener that ignores every drag change it receives.
 */
package com.oplus.view.calvovo.userpanel

internal object SplitDragChangedCallback : (Boolean) -> Unit {
    override fun invoke(dragging: Boolean) {
        // Do nothing
    }
}
