/*
 * Base for the file-bag panel pages. It sets up a two-column grid over a FileBagAdapter and sends
 * the adapter's selection and long-press events to the page's own handlers. Subclasses supply the
 * data. sendToRecentPage pushes a list to the recent-file panel's page of the same PageType, the
 * reverse of RecentAbsPage.sendToPage.
 */
package com.oplus.smartsidebar.panelview.filebag.view.page

import com.coloros.smartsidebar.R

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.panelview.model.PlaceholderItem
import app.panelview.model.ViewData
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.view.adapter.FileBagAdapter
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType
import com.oplus.smartsidebar.utils.ResourceUtil
import java.util.ArrayList

abstract class PanelAbsPage constructor(
    itemView: View,
    pageType: PageType,
    refreshCallback: (Boolean, PageType) -> Unit,
) : AbsPage(itemView, pageType, refreshCallback) {

    companion object {
        const val DRAG_SCALE_MULTI_FLOATING = 1.1f
    }

    override fun initRecyclerView() {
        // Replaces only the horizontal padding and sets top and bottom to 0, whereas RecentAbsPage
        // keeps the existing vertical padding.
        getPageRecycler().setPadding(ResourceUtil.getDimensionInt(R.dimen.file_bag_file_list_margin_horizontal), 0,
                ResourceUtil.getDimensionInt(R.dimen.file_bag_file_list_margin_horizontal), 0)
        fileAdapter = FileBagAdapter()
        getPageRecycler().adapter = fileAdapter
        // Span count 2, so getSpanSize returns either a half row (1) or a full row (2).
        val gridLayoutManager = GridLayoutManager(App.sContext, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                // view types 11 and 12 take the whole row
                if (position <= -1 || position >= fileAdapter.currentList.size) {
                    1
                } else {
                    val viewType = fileAdapter.currentList[position].viewType
                    if (viewType == 11 || viewType == 12) 2 else 1
                }
        }
        getPageRecycler().layoutManager = gridLayoutManager
        // These hooks go on the adapter created above, so they must follow its assignment to
        // fileAdapter.
        fileAdapter.onItemSelected = { position, selected -> handleItemSelected(position, selected) }
        fileAdapter.onMultiItemLongClick = { view, position, point -> handleMultiItemLongClick(position, view, point) }
        fileAdapter.onItemLongClick = { view, position, point -> handleItemLongClick(position, view, point) }
    }

    override val dragCardExpectScale: Float get() = DRAG_SCALE_MULTI_FLOATING

    override fun addLeadingItems(dataList: ArrayList<ViewData>) {
        // Adds exactly one PlaceholderItem with empty text to the list it is given; where that
        // list ends up is decided by the caller.
        dataList.add(PlaceholderItem(""))
    }

    override fun closePanel() {
        FileBagController.closeFileBagPanel()
    }

    fun sendToRecentPage(dataList: List<ViewData>) {
        // If any link in this chain is null, the call does nothing and the data is not mirrored.
        ViewDataHandlerImpl.mPanelMainView?.mPanel?.userListPanel?.mRecentFilePanel?.getPageOf(pageType)?.syncUpdateData(dataList)
    }
}
