/*
 * Handles the end of a drag that started from the user panel. A failed drop, or one flagged as
 * landing in the cancel area, restores the panel after 400 ms by animating it back to its frame
 * beside the edge. A successful drop outside the cancel area cancels any running add animation,
 * resets the scale and closes the panel. Unless the drop was in the cancel area or the drag came
 * from a long click, it records share statistics, clears the helper's dragType and, on failure,
 * shows a toast. Last, it reports END or CANCEL to the split-drag listener.
 */
package com.oplus.smartsidebar.panelview.calvovo

import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import com.oplus.smartsidebar.panelview.calvovo.utils.SplitScreenHandler
import com.oplus.smartsidebar.panelview.filecommon.util.DragAndDropHelper
import com.oplus.smartsidebar.utils.ElevationUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.filebag.view.operation.DragAndDropAnimation
import app.res.StringIds
import kotlin.jvm.internal.Ref

internal class PanelMainViewEndDragCallback(
    private val dropInCancelArea: Ref.BooleanRef,
    private val panelMainView: PanelMainView,
    private val userPanelView: UserPanelView,
    private val isTriggerByLongClickEvent: () -> Boolean,
    private val onSplitDragEventChanged: (SplitScreenHandler.SplitState) -> Unit,
    private val gap: Int,
    private val shadowGap: Int
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        DebugLog.d("PanelMainView", "drag end, result:" + result + " dropInCancelArea " + dropInCancelArea
            .element)
        // Both failed drops and cancel-area drops take the restore path, so only a successful drop
        // outside the cancel area reaches the closing branch.
        if (!result || dropInCancelArea.element) {
            // dropInCancelArea is read again inside this delayed block, so its value when the
            // block runs picks the toast branch.
            panelMainView.postDelayed({
                panelMainView.mDragAndDropState = 0
                ElevationUtil.setZoomShadow(panelMainView.mPanel)
                userPanelView.setTranslationY(panelMainView.tranlationYForDrag)
                WindowUtil.updateAttachedWindow(panelMainView, 0, 0, forceUpdate = true)
                // The gap is applied toward the panel's side, and shadowGap is then added either
                // way. For example, with gap 20 and shadowGap 8, the end frame is at 28 for a left
                // panel and at -12 for a right one.
                val endFrameX: Int = (if (panelMainView.mIsLeft) gap else -gap) + shadowGap
                val endFrameY: Float = panelMainView.getCalvoVoShowTrans()
                // When the animation ends, the mask is removed and any pending hover-mode change
                // is applied once, with its flag cleared so it won't repeat.
                panelMainView.animateExpandFrame(userPanelView, endFrameX, endFrameY, true,
                    anchorView = panelMainView, maskView = userPanelView.maskView, withMask = true) {
                    DebugLog.d("PanelMainView", "drag end, end callback")
                    userPanelView.updateBlurRadiusForDragIfNeed(userPanelView.scaleX)
                    userPanelView.onRemoveMaskView()
                    if (panelMainView.isHoverModeChanged) {
                        userPanelView.onHoverModeChanged()
                        panelMainView.isHoverModeChanged = false
                    }
                }
                // The toast and failure statistics apply only to a failed drop outside the cancel
                // area that did not start from a long click.
                if (dropInCancelArea.element || isTriggerByLongClickEvent.invoke()) {
                    // do nothing
                } else {
                    ToastManager.showToast(StringIds.tip_not_support_share_by_drag)
                    val dragType = DragAndDropHelper.instance.dragType
                    // With no dragType, a generic action is counted. Otherwise the type-specific
                    // failure is recorded and dragType is reset to null, so a later drag doesn't
                    // report it again.
                    if (dragType.isNullOrEmpty()) {
                        StatisticsHelper.onPriviVexActionSet("transfer_file_share_failed")
                    } else {
                        StatisticsHelper.onFileBagFileShareFailed(DragAndDropHelper.instance.dragType)
                        DragAndDropHelper.instance.dragType = null
                    }
                }
            }, 400)
        } else {
            // A running add animator is cancelled before the scale is reset to 1, so it cannot
            // keep changing the scale afterwards.
            val animatorSet = userPanelView.getAddAnimator()
            if (animatorSet != null && animatorSet.isRunning) {
                userPanelView.getAddAnimator()?.cancel()
            }
            panelMainView.mDragAndDropState = 0
            userPanelView.scaleX = 1f
            userPanelView.scaleY = 1f
            ElevationUtil.setZoomShadow(panelMainView.mPanel)
            WindowUtil.updateAttachedWindow(panelMainView, 0, 0, forceUpdate = true)
            panelMainView.closeUserPanel(false)
            if (dropInCancelArea.element || isTriggerByLongClickEvent.invoke()) {
                // do nothing
            } else {
                // This mirrors the failure branch: a generic success action when there is no
                // dragType, otherwise a type-specific success, and then dragType is cleared.
                val dragDockType: CharSequence? = DragAndDropHelper.instance.dragType
                if (dragDockType.isNullOrEmpty()) {
                    StatisticsHelper.onPriviVexActionSet("transfer_file_share")
                } else {
                    StatisticsHelper.onFileBagFileShareSuccess(
                        DragAndDropHelper.instance.dragType)
                    DragAndDropHelper.instance.dragType = null
                }
            }
        }
        // This gives CANCEL only when the drop failed and was flagged in the cancel area. A
        // successful drop, even with the flag set, still reports END.
        if (result || !dropInCancelArea.element) {
            onSplitDragEventChanged(SplitScreenHandler.SplitState.END)
        } else {
            onSplitDragEventChanged(SplitScreenHandler.SplitState.CANCEL)
        }
    }
}
