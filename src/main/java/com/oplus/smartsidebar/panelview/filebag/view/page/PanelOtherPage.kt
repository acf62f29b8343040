/*
 * Page for files that are neither images nor documents. Both data paths subscribe to that data.
 * updateDataList scrolls to the top after the submit, while loadPageData only submits. Unlike the
 * document and image pages, neither path copies the list to the recent-file panel.
 */
package com.oplus.smartsidebar.panelview.filebag.view.page

import android.view.View
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType

class PanelOtherPage constructor(
    itemView: View,
    pageType: PageType,
    refreshCallback: (Boolean, PageType) -> Unit,
) : PanelAbsPage(itemView, pageType, refreshCallback) {

    init {
        refreshData()
    }

    override fun updateDataList() {
        FileBagController.subscribeOtherData {
            DebugLog.d("AbsPageProxy", "subscribeOtherData OtherPanelPage " + it.size)
            // The scroll runs as the completion callback of submitDataList.
            submitDataList(it) { scrollToTop() }
        }
    }

    override fun loadPageData() {
        FileBagController.subscribeOtherData {
            DebugLog.d("AbsPageProxy", "subscribeOtherData OtherPanelPage " + it.size)
            submitDataList(it)
        }
    }
}
