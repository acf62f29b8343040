/*
 * An RxJava Function that maps any Throwable to an empty AppLabelData list, logging the message
 * under RecentDataHandlerImpl's tag only when DebugLog.isDebuggable() is true.
 */
package com.oplus.models.dataHandlerImpls

import io.reactivex.rxjava3.functions.Function as e_2
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.RecentDataHandlerImpl

object RecentListErrorFallback: e_2<Throwable, List<AppLabelData>> {
    override fun apply(t: Throwable): List<AppLabelData> {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(RecentDataHandlerImpl.TAG, "subscribeRecentDataList,onErrorReturn: ${t.message}")
        }
        return listOf()
    }
}
