/*
 * Asks the registered SystemUI handler to dismiss the gesture icon, then runs the optional sidebar
 * task.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.os.Bundle
import com.oplus.smartsidebar.utils.runSafely

class DismissSystemUiIconIfNeedTask(private val sideBarTask: (() -> Unit)?, private val bundle: Bundle) :
    (() -> Unit) {

    override fun invoke() {
        runSafely { ViewDataHandlerImpl.mSystemUiHandler?.dismissGestureIcon(bundle) }
        // Runs after the dismiss call and is skipped when null.
        sideBarTask?.invoke()
    }
}
