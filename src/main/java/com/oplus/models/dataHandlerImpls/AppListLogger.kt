/*
 * Logs the size of each app list passed to it under AppDataHandlerImpl's tag and returns true for
 * every list.
 */
package com.oplus.models.dataHandlerImpls

import b.a.a.e.g
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.TitleLabelData

object AppListLogger: g<List<TitleLabelData>> {
    override fun a(titleLabels: List<TitleLabelData>): Boolean {
        DebugLog.d(AppDataHandlerImpl.TAG, "get Applist: ${titleLabels?.size}")
        return true
    }
}
