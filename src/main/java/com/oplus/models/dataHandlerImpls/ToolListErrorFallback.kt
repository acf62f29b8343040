/*
 * Maps any Throwable to an empty tool list after logging its message under ToolDataHandlerImpl's
 * tag.
 */
package com.oplus.models.dataHandlerImpls

import b.a.a.e.e_2

import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.TitleLabelData

internal object ToolListErrorFallback : e_2<Throwable, List<TitleLabelData>> {


    override fun a(e: Throwable): List<TitleLabelData> {
        DebugLog.d(ToolDataHandlerImpl.TAG, "subscribeToolList,onErrorReturn: ${e.message}")
        return emptyList()
    }

}
