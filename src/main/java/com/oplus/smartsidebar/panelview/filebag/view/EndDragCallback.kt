/*
 * Handles the drag end result. A failed drop, or one flagged in the cancel area, restores the
 * panel after 400 ms through DragEndRunnable; a successful drop resets pageMode, stops a running
 * add animator and animates the panel back, after which EndAnimCallback closes it.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import android.graphics.Rect
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.utils.SettingProviderUtil
import com.oplus.smartsidebar.panelview.filecommon.util.DragAndDropHelper
import com.oplus.smartsidebar.utils.getAddAnimator
import kotlin.jvm.internal.Ref

internal class EndDragCallback(
    private val dropInCancelArea: Ref.BooleanRef,
    private val eventRect: Rect,
    private val panelView: FileBagPanelView,
    private val originTransX: Ref.FloatRef,
    private val originTransY: Ref.FloatRef,
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        DebugLog.d(
            "FileBagPanelView",
            "drag end, result:$result ,dropInCancelArea:${dropInCancelArea.element} ,eventArea:$eventRect"
        )
        // Either a false result or the cancel flag counts as cancellation; e.g. result true with
        // dropInCancelArea true still restores the panel.
        if (!result || dropInCancelArea.element) {
            // 拖拽取消，还原浮窗
            SettingProviderUtil.setFileBagStateForLauncher(1)
            panelView.postDelayed(
                DragEndRunnable(panelView, originTransX, originTransY, dropInCancelArea),
                400
            )
        } else {
            // 拖拽传输完成，动画收回浮窗
            panelView.pageMode = 0
            // A running add animator is cancelled so it stops changing the root view while
            // animatePanelBack runs.
            panelView.rootView.getAddAnimator()?.let {
                if (it.isRunning) {
                    panelView.rootView.getAddAnimator()?.cancel()
                }
            }
            val isLaunchedFromLauncher = FileBagController.launchedFromLauncher
            // The size follows the axis the panel moved on at drag start: height for launcher mode
            // (Y), width otherwise (X).
            val dropAnimSize =
                if (isLaunchedFromLauncher) {
                    eventRect.height()
                } else {
                    eventRect.width()
                }
            val endCallback = EndAnimCallback(panelView)
            panelView.animatePanelBack(panelView.rootView, isLaunchedFromLauncher, dropAnimSize, endCallback)
            if (!dropInCancelArea.element) {
                StatisticsHelper.onFileBagFileShareSuccess(DragAndDropHelper.dragType)
            }
        }
    }
}
