package com.oplus.view.calvovo.userpanel

/**
 * Passes the split-end flag unchanged to the panel's onSplitEnd.
 */
class SplitEndForwarder(private val panel: UserPanelView) : (Boolean) -> Unit {
    override fun invoke(dragging: Boolean) {
        panel.onSplitEnd(dragging)
    }
}
