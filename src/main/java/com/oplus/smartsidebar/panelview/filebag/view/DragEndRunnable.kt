/*
 * Restores the file bag panel after a drop that failed or was flagged in the cancel area, posted
 * by EndDragCallback with a 400 ms delay. It resets pageMode and the window bounds, re-applies the
 * saved translation, fades the header back in and slides the panel to zero translation. The toast
 * and failure statistic follow only when dropInCancelArea is false, which here means the drop
 * result itself was false.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import android.view.View
import app.res.StringIds
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filecommon.util.DragAndDropHelper
import com.oplus.smartsidebar.utils.WindowUtil
import kotlin.jvm.internal.Ref

internal class DragEndRunnable(
    private val panelView: FileBagPanelView,
    private val originTransX: Ref.FloatRef,
    private val originTransY: Ref.FloatRef,
    private val dropInCancelArea: Ref.BooleanRef,
) : Runnable {
    override fun run() {
        panelView.pageMode = 0
        WindowUtil.updateWindowBounds(panelView, 0, 0, animate = true)
        // Putting the saved offset back makes the slide-back below start from where the drag-start
        // animation left the panel.
        panelView.rootView.translationX = originTransX.element
        panelView.rootView.translationY = originTransY.element
        com.oplus.smartsidebar.utils.ElevationUtil.setDefaultShadow(panelView.rootView)
        // The same visibility test as StartDragCallback picks the header that was faded out; it
        // restarts at alpha 0 for EndUpdateCallback to fade in.
        val toastViewAppear =
            if (panelView.allSelectPanelView.visibility == View.GONE) {
                panelView.tabLayout
            } else {
                panelView.allSelectPanelView
            }
        toastViewAppear.visibility = View.VISIBLE
        toastViewAppear.alpha = 0f
        panelView.moreButton.visibility = View.VISIBLE
        val updateCallback = EndUpdateCallback(toastViewAppear, panelView)
        val endCallBack = EndCallBackAction(panelView, toastViewAppear)
        // Launcher mode animates Y with the mask and header fade; otherwise only X is animated
        // back.
        if (FileBagController.launchedFromLauncher) {
            panelView.translatePanel(
                panelView.rootView,
                panelView.rootView.translationY,
                0f,
                false,
                maskView = panelView.panelMask,
                reverse = true,
                updateCallback = updateCallback,
                endCallback = endCallBack
            )
        } else {
            panelView.translatePanel(
                panelView.rootView,
                panelView.rootView.translationX, 0f,
                true,
                reverse = true
            )
        }

        if (!dropInCancelArea.element) {
            ToastManager.showToast(StringIds.tip_not_support_share_by_drag)
            StatisticsHelper.onFileBagFileShareFailed(DragAndDropHelper.dragType)
        }
    }
}
