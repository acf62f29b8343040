/*
 * Builds the tool list in up to three sections, system tools from getShownTools(1), quick
 * functions from getShownTools(2) and shortcuts, each headed by a TitleLabelData title from
 * resources, and passes the whole list to the emitter once. The emitter is stored in
 * ToolDataHandlerImpl.mObservableEmitter before the list is built.
 */
package com.oplus.models.dataHandlerImpls

import b.a.a.b.g
import b.a.a.b.h

import com.coloros.common.App
import com.coloros.calvovo.helpers.EntryBeanHelper
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.TitleLabelData

internal object ToolListSource : h<List<TitleLabelData>> {

    override fun a(emitter: g<List<TitleLabelData>>) {
        // With no EntryBeanHelper instance it returns before storing the emitter, so nothing is
        // emitted.
        if (EntryBeanHelper.getInstance() == null) {
            DebugLog.d(ToolDataHandlerImpl.TAG, "subscribeToolList() EntryBeanHelper is null")
            return
        }
        ToolDataHandlerImpl.mObservableEmitter = emitter
        val dataList = ArrayList<TitleLabelData>()

        val systemTools = EntryBeanHelper.getInstance()
            .getShownTools(1)?.map {
                AppLabelData(it.label, it.alias, it)
            }
        // A null or empty section adds neither header nor items; for example 2 system tools, no
        // quick tools and 1 shortcut give 5 entries: header, 2 tools, header, shortcut.
        if (!systemTools.isNullOrEmpty()) {
            val title = App.sContext.getString(R.string.coloros_ep_edit_tab_tool_category_system_tool)
            dataList.add(TitleLabelData(title))
            dataList.addAll(systemTools)
        }

        val quickTools = EntryBeanHelper.getInstance()
            .getShownTools(2)?.map {
                AppLabelData(it.label, it.alias, it)
            }
        if (!quickTools.isNullOrEmpty()) {
            val title = App.sContext.getString(R.string.coloros_ep_edit_tab_tool_category_quick_function)
            dataList.add(TitleLabelData(title))
            dataList.addAll(quickTools)
        }

        val shortcuts = EntryBeanHelper.getInstance()
            .getShownShortcuts()?.map {
                AppLabelData(it.label, it.alias, it)
            }
        if (!shortcuts.isNullOrEmpty()) {
            val title = App.sContext.getString(R.string.coloros_ep_edit_title_shortcut)
            dataList.add(TitleLabelData(title))
            dataList.addAll(shortcuts)
        }
        emitter.a(dataList)
    }
}
