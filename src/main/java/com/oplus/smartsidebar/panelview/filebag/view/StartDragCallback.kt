/*
 * Starts a drag of the file bag panel. It resets the shared flags, enters pageMode 1, shows the
 * mask and drag hint at alpha 0, shrinks the window and slides the panel from zero to the saved
 * offset while fading the header out. DropAnimEndCallback finishes the layout, and EndDragCallback
 * and DragEndRunnable later read the same Ref objects.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import android.view.View
import app.res.StringIds
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.utils.WindowUtil
import kotlin.jvm.internal.Ref

internal class StartDragCallback(
    private val isEntered: Ref.BooleanRef,
    private val dropInCancelArea: Ref.BooleanRef,
    private val panelView: FileBagPanelView,
    private val originTransY: Ref.FloatRef,
    private val originTransX: Ref.FloatRef,
    private val originX: Int,
    private val originY: Int,
    private val startDragTime: Ref.LongRef
) : () -> Unit {
    override fun invoke() {
        // 初始化状态
        DebugLog.d("FileBagPanelView", "drag start")
        // The Ref objects outlive one drag, so a stale true left here would send the next drag
        // down the cancel path.
        isEntered.element = false
        dropInCancelArea.element = false
        panelView.pageMode = 1
        panelView.panelMask.visibility = View.VISIBLE
        panelView.panelMask.alpha = 0.0f
        panelView.dragHintView.visibility = View.VISIBLE
        panelView.dragHintView.alpha = 0.0f
        panelView.dragHintView.setText(StringIds.file_bag_drag_back_cancel)
        // The select-all panel fades when visible, otherwise the tab layout; DragEndRunnable
        // repeats this test to fade it back.
        val toastViewDisappear =
            if (panelView.allSelectPanelView.visibility == View.GONE) {
                panelView.tabLayout
            } else {
                panelView.allSelectPanelView
            }
        val updateCallback = StartUpdateCallback(panelView, toastViewDisappear)
        val onDropAnimEnd =
            DropAnimEndCallback(
                panelView, toastViewDisappear, originX, originTransX, originY, originTransY, startDragTime
            )
        WindowUtil.updateWindowBounds(panelView, expand = false, animate = false, gravitySideBar = true)
        // Launcher mode slides along Y with the mask and fade callbacks; otherwise along X with
        // only the end callback.
        if (FileBagController.launchedFromLauncher) {
            panelView.translatePanel(
                panelView.rootView,
                0f, originTransY.element,
                false,
                maskView = panelView.panelMask,
                updateCallback = updateCallback, endCallback = onDropAnimEnd
            )
        } else {
            panelView.translatePanel(
                panelView.rootView,
                0f, originTransX.element,
                true,
                endCallback = onDropAnimEnd
            )
        }
    }
}
