/*
 * Builds a list of titles and app items and passes it to the emitter's a. The list holds a
 * recommended section from getShownApps(21) and an all-apps section from getShownApps(22), sorted
 * by EntryBeanComparator, with each section preceded by its title. Before either section is read,
 * the emitter is stored in AppDataHandlerImpl and HelperManager is asked to reload.
 */
package com.oplus.models.dataHandlerImpls

import b.a.a.b.g
import b.a.a.b.h
import com.coloros.common.App
import com.coloros.calvovo.helpers.EntryBeanHelper
import com.coloros.calvovo.helpers.HelperManager
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.utils.comparator.EntryBeanComparator
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.TitleLabelData

/**
 * AppListSource is the provider of application list data
 */
object AppListSource: h<List<TitleLabelData>> {
    override fun a(mObservableEmitte: g<List<TitleLabelData>>) {
        // If either helper is gone, nothing is passed to the emitter and the emitter is not
        // stored.
        if (HelperManager.getInstance() == null || EntryBeanHelper.getInstance() == null) {
            DebugLog.d(AppDataHandlerImpl.TAG, "HelperManager or EntryBeanHelper has been destroyed")
            return
        }
        AppDataHandlerImpl.mObservableEmitter = mObservableEmitte
        HelperManager.getInstance().onReload(null)

        // Titles and app items to emit
        val data = mutableListOf<TitleLabelData>()

        // Add recommended apps and its title
        val appLabelData = EntryBeanHelper.getInstance()?.getShownApps(21)?.map {
            AppLabelData(it.label, it.alias, it)
        }

        // A section with no apps, or a null result, is left out together with its title; if both
        // sections are empty, the emitter gets an empty list.
        if (!appLabelData.isNullOrEmpty()) {
            val title = App.sContext.getString(R.string.coloros_ep_edit_title_recommended)
            data.add(TitleLabelData(title))
            data.addAll(appLabelData)
        }

        // Add all apps and its title
        val appLabelData2 = EntryBeanHelper.getInstance()?.getShownApps(22)?.sortedWith(EntryBeanComparator())?.map {
            AppLabelData(it.label, it.alias, it)
        }

        if (!appLabelData2.isNullOrEmpty()) {
            val title = App.sContext.getString(R.string.coloros_ep_all_apps)
            data.add(TitleLabelData(title))
            data.addAll(appLabelData2)
        }

        mObservableEmitte.a(data)
    }
}
