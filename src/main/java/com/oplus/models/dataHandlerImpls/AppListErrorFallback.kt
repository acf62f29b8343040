/*
 * Logs an error's message under AppDataHandlerImpl's tag and returns an empty list of titles and
 * app items in its place.
 */
package com.oplus.models.dataHandlerImpls

import b.a.a.e.e_2
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.TitleLabelData

object AppListErrorFallback: e_2<Throwable, List<TitleLabelData>> {
    override fun a(throwable: Throwable): List<TitleLabelData> {
        DebugLog.d(AppDataHandlerImpl.TAG, "subscribeAppList,onErrorReturn: ${throwable.message}")
        return listOf()
    }
}
