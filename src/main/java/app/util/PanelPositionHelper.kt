/*
 * Computes where the file bag panel window sits and how large it is, using the display size,
 * dimension resources and the launch state kept in FileBagController. getPanelPosition calls
 * getPanelSize first, so both read the same display size. Both methods also depend on launchX,
 * launchY and launchedFromLauncher describing the current launch. Phone portrait, a launch from
 * the launcher and every other case are handled in separate branches.
 */
package app.util

import com.coloros.smartsidebar.R


import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.WindowUtil

import kotlin.math.min

object PanelPositionHelper {

    /**
     * 获取panel的位置坐标
     * @return Pair<left, top>
     */
    @JvmStatic
    fun getPanelPosition(): Pair<Int, Int> {
        val size = WindowUtil.getDisplaySize(false)
        val dw = size.first
        val dh = size.second
        val panelSize = getPanelSize()
        val panelWidth = panelSize.first
        val panelHeight = panelSize.second

        // The side follows which half of the display the launch x falls in; with a display width
        // of 1080, any x below 540 puts the panel on the left.
        val isLeftSide = FileBagController.launchX < dw / 2
        val panelGap = MainPanelSizeHelper.getPanelGap()
        return when {
            // Phone portrait and the default case both place the panel against the chosen side at
            // the gap and center it vertically. With a 1080x2400 display, a 1000x1440 panel and a
            // gap of 24, the right side gives left 56 and top 480.
            ResourceUtil.isPhoneInPortrait() -> {
                val left = if (isLeftSide) panelGap else dw - panelGap - panelWidth
                val top = dh / 2 - panelHeight / 2
                Pair(left, top)
            }
            FileBagController.launchedFromLauncher -> {
                val bigBottomMargin = ResourceUtil.getDimensionInt(R.dimen.file_bag_panel_big_taskbar_margin)
                // Centers the panel on the launch x, then clamps it so it keeps the gap from both
                // display edges; x 100, width 600 and gap 24 give -200, which is clamped to 24.
                var left = FileBagController.launchX - panelWidth / 2
                if (left < panelGap) {
                    left = panelGap
                } else if (left > dw - panelGap - panelWidth) {
                    left = dw - panelGap - panelWidth
                }
                // The panel sits above the launch point, with the taskbar margin between the
                // panel's bottom and that point.
                val top = FileBagController.launchY - panelHeight - bigBottomMargin
                Pair(left, top)
            }
            else -> {
                val left = if (isLeftSide) panelGap else dw - panelGap - panelWidth
                val top = dh / 2 - panelHeight / 2
                Pair(left, top)
            }
        }
    }

    /**
     * 手机竖屏时按最大尺寸与屏幕比例取值；
     * 其余场景需要适配屏幕高度
     * @return Pair<width, height>
     */
    @JvmStatic
    fun getPanelSize(): Pair<Int, Int> {
        // 最大的窗口
        val maxWidth = ResourceUtil.getDimensionInt(R.dimen.file_bag_panel_max_width)
        val maxHeight = ResourceUtil.getDimensionInt(R.dimen.file_bag_panel_max_height)
        // 屏幕宽高
        val size = WindowUtil.getDisplaySize(false)
        val dw = size.first
        val dh = size.second
        // 窗口边距
        val smallMargin = ResourceUtil.getDimensionInt(R.dimen.file_bag_panel_small_margin)
        val bigMargin = ResourceUtil.getDimensionInt(R.dimen.file_bag_panel_big_top_margin)
        val bigBottomMargin = ResourceUtil.getDimensionInt(R.dimen.file_bag_panel_big_taskbar_margin)

        val panelWidth: Int
        val panelHeight: Int
        if (ResourceUtil.isPortrait()) {
            // 竖屏
            if (ResourceUtil.isPhoneInPortrait()) {
                // Width is the display width minus a small margin on each side, and height is 60%
                // of the display height, each capped at its maximum. A 1080x2400 display with a
                // margin of 24 gives min(1032, max width) and min(1440, max height).
                panelWidth = min(dw - smallMargin * 2, maxWidth)
                panelHeight = min((dh * 0.6f).toInt(), maxHeight)
            } else {
                panelWidth = maxWidth
                // Other portrait devices fill the height below the status bar minus a big margin
                // at top and bottom. When launched from the launcher, the height is instead the
                // space above the launch point, and only tablets cap it at the maximum height.
                var height = dh - StatusBarUtils.getStatusBarHeight(App.sContext, false) - bigMargin * 2
                if (FileBagController.launchedFromLauncher) {
                    height = FileBagController.launchY - bigBottomMargin - bigMargin
                }
                if (ResourceUtil.isTablet()) {
                    height = min(height, maxHeight)
                }
                panelHeight = height
            }
        } else {
            // 横屏
            panelWidth = maxWidth
            // Landscape always uses the maximum width, and its height follows the same launcher
            // and tablet rules as portrait, subtracting a single status bar height.
            val statusBarHeight = StatusBarUtils.getStatusBarHeight(App.sContext, false)
            if (ResourceUtil.isPhoneInPortrait()) {
                panelHeight = dh - statusBarHeight * 2
            } else {
                var height = dh - statusBarHeight - bigMargin * 2
                if (FileBagController.launchedFromLauncher) {
                    height = FileBagController.launchY - bigBottomMargin - bigMargin
                }
                if (ResourceUtil.isTablet()) {
                    height = min(height, maxHeight)
                }
                panelHeight = height
            }
        }
        return Pair(panelWidth, panelHeight)
    }
}
