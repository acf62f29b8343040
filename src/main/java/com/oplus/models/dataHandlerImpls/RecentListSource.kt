/*
 * Turns the entries from EntryBeanHelper.requestRecentAppData into AppLabelData built from each
 * label, alias and entry, and passes the list to the emitter's a. A null result becomes an empty
 * list; a missing helper passes nothing.
 */
package com.oplus.models.dataHandlerImpls

import b.a.a.b.g
import b.a.a.b.h
import com.coloros.calvovo.helpers.EntryBeanHelper
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.AppLabelData

object RecentListSource: h<List<AppLabelData>> {
    override fun a(mObservableEmitter: g<List<AppLabelData>>) {
        if (EntryBeanHelper.getInstance() == null) {
            DebugLog.d(RecentDataHandlerImpl.TAG, "subscribeRecentDataList EntryBeanHelper has destroyed")
            return
        }

        val entities = EntryBeanHelper.getInstance().requestRecentAppData()

        val list = entities?.map {
            AppLabelData(it.label, it.alias, it)
        }?: emptyList()

        mObservableEmitter?.a(list)
    }
}
