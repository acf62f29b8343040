/*
 * Logs a message, then tells the user list adapter that its whole data set changed; nothing
 * happens if no adapter is set.
 */
package com.oplus.ui

import com.coloros.calvovo.utils.DebugLog
import callback.NullaryCallback

class NotifyDataSetChangedCallback(private val realme:UserPanelRealme): NullaryCallback {

    override fun invoke() {
        DebugLog.d("UserPanelRealme", "need to notifyDataSetChanged")
        realme.mUserList.adapter?.notifyDataSetChanged()
    }
}
