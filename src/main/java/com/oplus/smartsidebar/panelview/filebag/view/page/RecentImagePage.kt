/*
 * Shows the file bag's recent-images page; it calls refreshData once on construction. Each list
 * from FileBagController.subscribeImageData goes to submitDataList. In loadPageData,
 * submitDataList's callback runs onDataLoaded, which half a second later may anchor a long-press
 * tooltip on the first file item. updateDataList submits without that check and also passes the
 * list to sendToPage. The tooltip is skipped whenever TipsStore holds a non-zero value for its
 * key.
 */
package com.oplus.smartsidebar.panelview.filebag.view.page

import com.coloros.smartsidebar.R

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.TipsUtil
import com.oplus.smartsidebar.utils.runSafely

import app.panelview.model.ViewData

import image.ImagePageListener


import com.oplus.smartsidebar.utils.TipsStore

class RecentImagePage(
    itemView: View, pageType: PageType, refreshCallback: (Boolean, PageType) -> Unit,
) : RecentAbsPage(itemView, pageType, refreshCallback) {
    private var adapter: ImagePageListener? = null

    init {
        refreshData()
    }


    override fun loadPageData() {
        // onDataLoaded is passed as submitDataList's callback, so the later tip check reads
        // fileAdapter.currentList after this list was submitted.
        FileBagController.subscribeImageData {
            DebugLog.d(TAG, "subscribeImageData ImageSidePage ${it.size}")
            submitDataList(it) {
                onDataLoaded()
            }
        }
    }

    override fun onPageAttached() {
        runSafely {
            adapter?.release()
        }
        adapter = null
    }

    override fun updateDataList() {
        // Unlike loadPageData, no tooltip check is scheduled here.
        FileBagController.subscribeImageData {
            DebugLog.d(TAG, "updateDataList subscribeImageData RecentImagePage ${it.size}")
            submitDataList(it) {}
            sendToPage(it)
        }
    }

    private fun onDataLoaded() {
        // The 500 ms delay runs checkAndShowTips on the recycler's message queue, after the
        // current frame.
        getPageRecycler().postDelayed({
            checkAndShowTips()
        }, 500)
    }

    private fun checkAndShowTips() {
        // Items whose viewType is not a file type do not count, so a list with only other rows
        // shows no tip.
        val hasImageItems = fileAdapter.currentList.any { item ->
            ViewData.isFileType(item.viewType)
        }
        if (!hasImageItems) {
            return
        }
        // Avoids opening a second tooltip over one already showing.
        val toolTipWindow = TipsUtil.getCurrentTooltip()
        if (toolTipWindow?.isShowing == true) {
            return
        }
        val isTouched = isTouching()
        DebugLog.d(TAG, "tryShowTips isTouched $isTouched")
        if (isTouched) {
            return
        }
        val layoutManager = getPageRecycler().layoutManager as GridLayoutManager
        // The tip shows only when item 0 is fully visible; a scrolled grid, or no fully visible
        // item at all, returns here.
        val position = layoutManager.findFirstCompletelyVisibleItemPosition()
        DebugLog.d(TAG, "tryShowTips position $position")
        if (position != 0) {
            return
        }
        // The list index is used as a child index, which matches only because item 0 is the first
        // child here; for a list [header, image, ...] the index is 1, so the second child is the
        // anchor.
        val firstViewIndex = fileAdapter.currentList.indexOfFirst {
            ViewData.isFileType(it.viewType)
        }
        DebugLog.d(TAG, "tryShowTips first view index $firstViewIndex")
        val view = getPageRecycler().getChildAt(firstViewIndex) ?: return
        // The flag is written as 1 in showToolTips' callback, so once set the tip never shows
        // again.
        if (TipsStore.getInt("TIPS_KEY_RECENT_FILE_LONG_PRESS_DRAG") != 0) {
            return
        }
        val content: String = ResourceUtil.getStringRes(R.string.file_bag_long_click_to_send)
        val isLeftAligned = ResourceUtil.isLeftAligned(FloatBarUtil.getFloatBarIsLeft())
        // The direction depends on which side the float bar sits.
        val popDirection = if (isLeftAligned) { 8 } else { 16 }
        // Any exception from showing the tooltip is logged and not rethrown.
        try {
            TipsUtil.showToolTips(0, view, popDirection, content, false) {
                TipsStore.putInt(
                    "TIPS_KEY_RECENT_FILE_LONG_PRESS_DRAG", 1
                )
            }
        } catch (e: Exception) {
            DebugLog.e("RecentFilePanel", "show ", e)
        }
    }

    companion object {
        private const val TAG = "AbsPageProxy"
    }
}
