/*
 * Asks the registered SystemUI handler to dismiss the gesture icon, and does nothing when none is
 * registered.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.os.Bundle

class DismissSystemUiIconTask(private val bundle: Bundle) : (() -> Unit) {

    override fun invoke() {
        ViewDataHandlerImpl.mSystemUiHandler?.dismissGestureIcon(bundle)
    }
}
