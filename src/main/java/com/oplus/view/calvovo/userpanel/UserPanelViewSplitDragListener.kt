/*
 * Tells the panel its split drag is off and closes the panel immediately when shouldClose is true.
 * It then has the split handler invalidate the panel's drop and drag listener.
 */
package com.oplus.view.calvovo.userpanel

internal class UserPanelViewSplitDragListener(
    private val panel: UserPanelView
) : (Boolean) -> Unit {
    override fun invoke(shouldClose: Boolean) {
        panel.onSplitDragChanged(false)
        if (shouldClose) {
            panel.stateProvider?.closePanelImmediately()
        }
        panel.mSplitHandler?.invalidDropAndDragListener(panel)
    }
}
