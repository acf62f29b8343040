package com.oplus.view.calvovo.userpanel

/**
 * Ignores the incoming flag and always tells the panel that split dragging has stopped.
 */
class SplitDragFinishedCallback(private val panel: UserPanelView) : (Boolean) -> Unit {
    override fun invoke(dragging: Boolean) {
        panel.onSplitDragChanged(false)
    }
}
