/*
 * Reacts to the com.oplus.gt.switch broadcast by asking the main panel to update its GT state.
 * getActions returns a one-element array holding that action, and onReceive compares the action
 * again before deferring the update through runDelayed.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.changelistener

import android.content.Context
import android.content.Intent

import com.coloros.common.receiver.AbstractReceiver
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.utils.runDelayed

class GtStateChangeReceiver : AbstractReceiver() {
    override fun getActions(): Array<String> {
        val actions = Array(1) {
            "com.oplus.gt.switch"
        }
        return actions
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        DebugLog.d(TAG, "notifyDateChanged action $action")
        if ("com.oplus.gt.switch" == action) {
            runDelayed {
                // Skipped when no panel main view or panel is held.
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.updateGtState()
            }
        }
    }
}
