package com.oplus.models.dataHandlerImpls

import b.a.a.e.g
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.AppLabelData

object RecentListLogger: g<List<AppLabelData>> {
    override fun a(appList:  List<AppLabelData>): Boolean {
        // Logs only when debuggable. Always returns true, so every list passes through.
        if (DebugLog.isDebuggable()) {
            DebugLog.d(RecentDataHandlerImpl.TAG, "get recentApp: ${appList?.size}")
        }
        return true
    }
}
