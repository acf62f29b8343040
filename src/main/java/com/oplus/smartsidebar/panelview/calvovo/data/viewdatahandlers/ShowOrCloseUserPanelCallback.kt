package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.utils.runSafely

/**
 * A callback to invoke after PanelMainView's showOrDismissPanelByScale is done
 */
internal class ShowOrCloseUserPanelCallback(
    private val isFromSystemUiGesture: Boolean,
) : () -> Unit {
    /**
     * Only panels opened or closed from the system UI gesture report completion back.
     */
    override fun invoke() {
        if (isFromSystemUiGesture) {
            runSafely(DismissGestureIconTask)
        }
    }
}
