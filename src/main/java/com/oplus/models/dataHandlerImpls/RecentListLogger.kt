/*
 * An RxJava Predicate that returns true for every AppLabelData list it tests and logs the list's
 * size under RecentDataHandlerImpl's tag only when DebugLog.isDebuggable() is true.
 */
package com.oplus.models.dataHandlerImpls

import io.reactivex.rxjava3.functions.Predicate as g
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.RecentDataHandlerImpl

object RecentListLogger: g<List<AppLabelData>> {
    override fun test(appList:  List<AppLabelData>): Boolean {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(RecentDataHandlerImpl.TAG, "get recentApp: ${appList?.size}")
        }
        return true
    }
}
