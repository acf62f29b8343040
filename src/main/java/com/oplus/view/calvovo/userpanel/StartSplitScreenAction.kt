package com.oplus.view.calvovo.userpanel

/**
 * Tells the panel that split dragging has started and does nothing else.
 */
class StartSplitScreenAction(private val panel: UserPanelView) : () -> Unit {
    override fun invoke() {
        panel.onSplitDragChanged(true)
    }
}
