package com.oplus.view.calvovo.userpanel

/**
 * Split-end listener that ignores every callback it receives.
 */
internal object SplitEndCallback : (Boolean) -> Unit {
    override fun invoke(dragging: Boolean) {
        // Do nothing
    }
}
