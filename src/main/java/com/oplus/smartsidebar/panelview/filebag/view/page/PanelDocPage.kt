/*
 * Document page of the file-bag panel, which starts loading through refreshData as soon as it is
 * built. Both data paths subscribe to document data. updateDataList scrolls to the top once the
 * list is submitted and copies the same list to the recent-file panel, while loadPageData only
 * submits.
 */
package com.oplus.smartsidebar.panelview.filebag.view.page

import android.view.View
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType

class PanelDocPage constructor(
    itemView: View,
    pageType: PageType,
    refreshCallback: (Boolean, PageType) -> Unit,
) : PanelAbsPage(itemView, pageType, refreshCallback) {

    init {
        // Runs during construction, after the superclass initialisers.
        refreshData()
    }

    override fun updateDataList() {
        FileBagController.subscribeDocumentData {
            DebugLog.d("AbsPageProxy", "update subscribeDocumentData " + it.size)
            // scrollToTop is passed as the completion callback of submitDataList rather than
            // called directly.
            submitDataList(it) { scrollToTop() }
            sendToRecentPage(it)
        }
    }

    override fun loadPageData() {
        FileBagController.subscribeDocumentData {
            DebugLog.d("AbsPageProxy", "subscribeDocumentData " + it.size)
            submitDataList(it)
        }
    }
}
