/*
 * Refreshes date-dependent views on a system time or date change by scheduling, through delay,
 * onDateChanged on the main panel, the edit panel and the all-apps dialog content. The null-safe
 * calls skip any of these views that are not currently present.
 */
package com.oplus.view.data.entrybeans.changelistener

import android.content.Context
import android.content.Intent
import com.coloros.common.receiver.AbstractReceiver
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.view.calvovo.allapp.AllAppPanelView
import com.oplus.view.utils.WindowUtil
import tasks.delay

class DateChangeReceiver : AbstractReceiver() {
    override fun getActions(): Array<String> {
        return arrayOf(Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action: String? = intent?.action
        DebugLog.d(TAG, "notifyDateChanged action $action")
        // A null intent gives a null action and is ignored, as is any action other than the two
        // listed in getActions.
        if (action == Intent.ACTION_TIME_CHANGED || action == Intent.ACTION_DATE_CHANGED) {
            delay {
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.onDateChanged()
                ViewDataHandlerImpl.mPanelMainView?.mEditPanel?.onDateChanged()
                (WindowUtil.mAllAppDialog?.contentView as? AllAppPanelView)?.onDateChanged()
            }
        }
    }
}
