/*
 * Applies loaded label data to the panel after marking loading as finished. When animation is
 * requested, no item is expanded and result is positive, it animates the items in. Otherwise it
 * refreshes the expand state and resets the adapter data inside runSafely. Both paths then scroll
 * to the top, refresh the icons and check the tips.
 */
package com.oplus.smartsidebar.panelview.privivex.view

import com.oplus.smartsidebar.panelview.calvovo.utils.runSafely
import app.panelview.model.ViewData

internal class UpdateAllLabelDataAction(
    private val panel: PriviVexPanel,
    private val addWithAnim: Boolean,
    private val result: Int,
    private val items: ArrayList<MutableList<ViewData>>
) : () -> Unit {

    override fun invoke() {
        panel.finishLoaded()

        if (addWithAnim && !panel.isExistExpandItem() && result > 0) {
            // 带动画添加
            panel.addAnimIfNeed(items)
            panel.refreshRelatePosition()
        } else {
            // 常规重建逻辑
            panel.refreshExpandStatus(items)
            panel.fileListView.runSafely {
                panel.fileAdapter.setAdapterData(items, true)
            }
        }

        // 数据变更时置顶并刷新Icon
        panel.scrollListToTop()
        panel.refreshContentIcon(true)
        panel.checkAndShowTips()
    }
}
