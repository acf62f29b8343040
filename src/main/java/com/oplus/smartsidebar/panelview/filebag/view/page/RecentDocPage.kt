/*
 * Recent-panel document page, which loads through refreshData when constructed. Both paths
 * subscribe to document data. updateDataList submits with an empty completion, so no scroll, and
 * forwards the list to the file-bag panel's document page. loadPageData only submits.
 */
package com.oplus.smartsidebar.panelview.filebag.view.page

import android.view.View
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType

class RecentDocPage constructor(
    itemView: View,
    pageType: PageType,
    refreshCallback: (Boolean, PageType) -> Unit,
) : RecentAbsPage(itemView, pageType, refreshCallback) {

    init {
        refreshData()
    }

    override fun updateDataList() {
        FileBagController.subscribeDocumentData {
            DebugLog.d("AbsPageProxy", "updateDataList subscribeDocumentData AllPageProxy " + it.size)
            submitDataList(it) { }
            // Mirrors the list to the file-bag panel; PanelDocPage.updateDataList sends lists back
            // this way.
            sendToPage(it)
        }
    }

    override fun loadPageData() {
        FileBagController.subscribeDocumentData {
            DebugLog.d("AbsPageProxy", "subscribeDocumentData AllPageProxy " + it.size)
            submitDataList(it)
        }
    }
}
