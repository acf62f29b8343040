package com.oplus.models.dataHandlerImpls

import b.a.a.e.e_2
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.AppLabelData

object RecentListErrorFallback: e_2<Throwable, List<AppLabelData>> {
    override fun a(t: Throwable): List<AppLabelData> {
        // The message is logged only in debuggable builds. Any error still becomes an empty list.
        if (DebugLog.isDebuggable()) {
            DebugLog.d(RecentDataHandlerImpl.TAG, "subscribeRecentDataList,onErrorReturn: ${t.message}")
        }
        return listOf()
    }
}
