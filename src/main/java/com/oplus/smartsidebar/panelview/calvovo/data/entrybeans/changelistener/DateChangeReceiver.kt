/*
 * Refreshes date-dependent icons in the sidebar panel when the system clock is set or the date
 * rolls over. getActions supplies the two broadcast actions to subscribe to. onReceive checks the
 * action again, then defers the refresh through runDelayed to the main panel (for the calendar
 * packages) and to the edit panel's search helper.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.changelistener

import android.content.Context
import android.content.Intent

import com.coloros.common.receiver.AbstractReceiver
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.utils.runDelayed

class DateChangeReceiver: AbstractReceiver() {
    override fun getActions(): Array<String> {
        val actions = arrayOf(
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_DATE_CHANGED
        )
        return actions
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        DebugLog.d(TAG, "onReceive action $action")
        if (Intent.ACTION_TIME_CHANGED == action || Intent.ACTION_DATE_CHANGED == action) {
            // update by time changed broadcast to show icon
            runDelayed {
                // Every step goes through nullable references, so neither refresh runs while no
                // panel main view is held.
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.onDynamicIconChanged(ImageDataHandleImpl.calendarPkgs)
                ViewDataHandlerImpl.mPanelMainView?.mEditPanel?.searchHelper?.onDynamicIconChanged()
            }
        }
    }
}
