/*
 * Listens for the "com.oplus.gt.switch" broadcast and, through delay, calls updateGtState on the
 * main panel when that panel exists.
 */
package com.oplus.view.data.entrybeans.changelistener

import android.content.Context
import android.content.Intent
import com.coloros.common.receiver.AbstractReceiver
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.viewdatahandlers.ViewDataHandlerImpl
import tasks.delay

class GtStateChangeReceiver : AbstractReceiver() {
    override fun getActions(): Array<String> {
        return arrayOf("com.oplus.gt.switch")
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action: String? = intent?.action
        DebugLog.d(TAG, "notifyDateChanged action $action")
        // A null intent gives a null action, so nothing is scheduled.
        if (action == "com.oplus.gt.switch") {
            delay {
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.updateGtState()
            }
        }
    }
}
