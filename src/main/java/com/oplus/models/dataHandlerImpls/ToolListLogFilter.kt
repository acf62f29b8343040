/*
 * Logs each tool list passed to a and returns true for every list, whatever it holds.
 */
package com.oplus.models.dataHandlerImpls

import b.a.a.e.g

import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.TitleLabelData

internal object ToolListLogFilter : g<List<TitleLabelData>> {

    override fun a(list: List<TitleLabelData>): Boolean {
        DebugLog.d(ToolDataHandlerImpl.TAG, "get Toollist: $list")
        return true
    }

}
