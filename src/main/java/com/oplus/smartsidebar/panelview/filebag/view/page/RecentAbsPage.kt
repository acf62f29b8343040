/*
 * Base for pages of the recent-file panel. It sets up a single-column grid over a RecentAdapter
 * and wires the same selection and long-press handlers as PanelAbsPage. Closing goes through the
 * main view's user panel rather than FileBagController. sendToPage pushes a list to the file-bag
 * panel's page of the same PageType, the counterpart of PanelAbsPage.sendToRecentPage.
 */
package com.oplus.smartsidebar.panelview.filebag.view.page

import com.coloros.smartsidebar.R

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.panelview.model.ViewData
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType
import com.oplus.smartsidebar.panelview.filebag.view.adapter.RecentAdapter
import com.oplus.smartsidebar.utils.ResourceUtil

abstract class RecentAbsPage constructor(
    itemView: View,
    pageType: PageType,
    refreshCallback: (Boolean, PageType) -> Unit,
) : AbsPage(itemView, pageType, refreshCallback) {

    override fun initRecyclerView() {
        // Only the horizontal padding is replaced; the current top and bottom padding are read
        // back and kept.
        getPageRecycler().setPadding(ResourceUtil.getDimensionInt(R.dimen.file_bag_file_list_margin_horizontal),
                getPageRecycler().paddingTop,
                ResourceUtil.getDimensionInt(R.dimen.file_bag_file_list_margin_horizontal),
                getPageRecycler().paddingBottom)
        getPageRecycler().isVerticalFadingEdgeEnabled = false
        fileAdapter = RecentAdapter()
        getPageRecycler().adapter = fileAdapter
        // A span count of 1 gives one item per row, so no span lookup is needed.
        val gridLayoutManager = GridLayoutManager(App.sContext, 1)
        getPageRecycler().layoutManager = gridLayoutManager
        // Hooks are attached after fileAdapter holds the new RecentAdapter.
        fileAdapter.onItemSelected = { position, selected -> handleItemSelected(position, selected) }
        fileAdapter.onMultiItemLongClick = { view, position, point -> handleMultiItemLongClick(position, view, point) }
        fileAdapter.onItemLongClick = { view, position, point -> handleItemLongClick(position, view, point) }
    }

    override fun closePanel() {
        ViewDataHandlerImpl.mPanelMainView?.closeUserPanel()
    }

    fun sendToPage(dataList: List<ViewData>) {
        // Nothing happens when panelView or its page for this type is null.
        FileBagController.panelView?.getPageOf(pageType)?.syncUpdateData(dataList)
    }
}
