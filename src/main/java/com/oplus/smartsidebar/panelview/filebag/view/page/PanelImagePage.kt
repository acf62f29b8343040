/*
 * Image page of the file-bag panel. It loads image data, and after the first load it tries to show
 * a one-time long-press tip. checkAndShowTips delays a set of guards: some item must be a tips
 * type, no tooltip may be showing, the user must not be touching, and the list must be at its top.
 * Only then does it anchor a tooltip to that item's view and store its shown state. An optional
 * ImagePageListener is released and dropped when the orientation changes.
 */
package com.oplus.smartsidebar.panelview.filebag.view.page

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.panelview.model.ViewData
import app.res.StringIds
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.TipsUtil
import com.oplus.smartsidebar.utils.runSafely
import image.ImagePageListener
import com.oplus.smartsidebar.utils.TipsStore

class PanelImagePage constructor(
    itemView: View,
    pageType: PageType,
    refreshCallback: (Boolean, PageType) -> Unit,
) : PanelAbsPage(itemView, pageType, refreshCallback) {

    companion object {
        private const val TIPS_DELAY_DURATION = 500L
    }

    /**
     * Set from outside; this class only releases and clears it.
     */
    var listener: ImagePageListener? = null

    init {
        refreshData()
    }

    override fun loadPageData() {
        FileBagController.subscribeImageData {
            DebugLog.d("AbsPageProxy", "subscribeImageData ImagePanelPage " + it.size)
            // Only the load path checks the tip; updateDataList scrolls to the top instead.
            submitDataList(it) { checkAndShowTips() }
        }
    }

    override fun updateDataList() {
        FileBagController.subscribeImageData {
            DebugLog.d("AbsPageProxy", "updateDataList ImagePanelPage " + it.size)
            submitDataList(it) { scrollToTop() }
            sendToRecentPage(it)
        }
    }

    /**
     * Shows the long-press tip on the first tips item when the list is at its top.
     */
    fun checkAndShowTips() {
        // The whole check runs TIPS_DELAY_DURATION (500 ms) later through the recycler's message
        // queue, so list and touch state are read at that time, not when the data is submitted.
        getPageRecycler().postDelayed({
            // The body runs only if some item is a tips type; each return@run below leaves just
            // this block.
            fileAdapter.currentList.find { ViewData.isTipsType(it.viewType) }?.run {
                val tooltip = TipsUtil.getCurrentTooltip()
                if (tooltip?.isShowing == true) {
                    return@run
                }
                DebugLog.d("AbsPageProxy", "tryShowTips isTouched ${isTouching()}")
                if (isTouching()) {
                    return@run
                }
                var position = (getPageRecycler().layoutManager as GridLayoutManager).findFirstCompletelyVisibleItemPosition()
                DebugLog.d("AbsPageProxy", "tryShowTips position $position")
                // Continues only when item 0 is fully visible, i.e. the grid is scrolled to its
                // start.
                if (position != 0) {
                    return@run
                }
                position = fileAdapter.currentList.indexOfFirst { ViewData.isTipsType(it.viewType) }
                DebugLog.d("AbsPageProxy", "tryShowTips first view index $position")
                // With item 0 at the top, child and adapter indices line up. An index beyond the
                // laid-out children gives null, and no tip appears.
                val tipsView: View? = getPageRecycler().getChildAt(position)
                // State 0 allows the tip. The trailing lambda stores 1 under the same key, after
                // which this check fails and the tip is not shown again.
                if (tipsView != null && TipsStore.getTipsState("TIPS_KEY_FILE_BAG_LONG_PRESS_DRAG") == 0) {
                    TipsUtil.showToolTips(
                            targetView = tipsView,
                            popDirection = 4,
                            tipsContent = ResourceUtil.getStringRes(StringIds.file_bag_long_click_to_send),
                            isTopPage = false
                    ) {
                        TipsStore.setTipsState(
                                "TIPS_KEY_FILE_BAG_LONG_PRESS_DRAG",
                                1
                        )
                    }
                }
            }
        }, TIPS_DELAY_DURATION)
    }

    override fun onOrientationChanged() {
        runSafely {
            // Errors from release are contained by runSafely, so the field below is cleared either
            // way.
            listener?.release()
        }
        listener = null
    }
}
