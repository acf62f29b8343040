/*
 * Starts a drag out of the side panel. It signals split-screen START, resets the shared flags,
 * narrows the window and animates the user panel to its drag position. When that animation ends,
 * the callback moves the window to the drag end position and records the start time. It also posts
 * DelayedTranslationRunnable 150 ms later. mDragAndDropState is set to 1 at the start and 2 at the
 * end of the animation; if it has gone back to 0 before the animation ends, the end step is
 * skipped. The results go into Ref holders shared with the caller.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.graphics.Rect
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import com.oplus.smartsidebar.panelview.calvovo.utils.SplitScreenHandler
import com.oplus.smartsidebar.panelview.filecommon.util.DragAndDropHelper
import com.oplus.smartsidebar.utils.WindowUtil
import kotlin.jvm.internal.Ref

/**
 * The Ref parameters are mutable holders owned by the caller, so values written here are seen by
 * the code that created this callback.
 */
class StartDragCallback(private val onSplitDragEventChanged: (SplitScreenHandler.SplitState) -> Unit,
    private val isEntered: Ref.BooleanRef,
    private val dropInCancelArea: Ref.BooleanRef,
    private val panelMainView: PanelMainView,
    private val gap: Int,
    private val shadowGap: Int,
    private val userPanelView: UserPanelView,
    private val isTriggerByLongClickEvent: () -> Boolean,
    private val endTransX: Ref.IntRef,
    private val endTransY: Ref.IntRef,
    private val eventRect: Ref.ObjectRef<Rect?>,
    private val getEventRect: () -> Rect?,
    private val startDragTime: Ref.LongRef,) : () -> Unit {

    override fun invoke() {
        DebugLog.d("PanelMainView", "drag start")
        onSplitDragEventChanged(SplitScreenHandler.SplitState.START)
        // Cleared for every new drag so that results from an earlier drag do not carry over.
        isEntered.element = false
        dropInCancelArea.element = false
        panelMainView.mDragAndDropState = 1
        WindowUtil.updateWindowLayout(panelMainView, updateBlur = false, isNarrowPanel = true)
        var endDragX = panelMainView.getCalvoVoShowTrans()
        // Mirrored by side: with gap 20 and shadowGap 8, the left side gives 12 and the right side
        // gives -12.
        var endShadowX: Int = if (panelMainView.mIsLeft) gap - shadowGap else -gap + shadowGap
        val endCallback = endCallback@{
            // The drag may have ended or been cancelled while the expand animation ran.
            if (panelMainView.mDragAndDropState == 0) {
                DebugLog.d("PanelMainView", "drag start,simpleTranslatePanel end callback returned")
                return@endCallback
            }
            // 这里重新计算一下虚化效果
            userPanelView.updateBlurRadiusForDragIfNeed(userPanelView.scaleX)
            panelMainView.mDragAndDropState = 2
            userPanelView.translationX = 0f
            // The vertical offset is saved before being zeroed so that it can be added back into
            // endTransY below.
            panelMainView.tranlationYForDrag = userPanelView.translationY
            userPanelView.translationY = 0f
            endTransX.element = if (panelMainView.mIsLeft) {
                -panelMainView.getCalvoVoMiniWidth(shadowGap) + gap
            } else {
                // On the right side the window is placed gap pixels from the display edge: a width
                // of 1080 and a gap of 20 give 1060.
                WindowUtil.getDisplayWidth() - gap
            }
            // y is read after translationY was zeroed, so the saved offset is added explicitly.
            // For example, y 400, shadowGap 8 and offset 30 give 422.
            endTransY.element = (userPanelView.y.toInt() - shadowGap + panelMainView.tranlationYForDrag).toInt()
    
            eventRect.element = getEventRect()
            WindowUtil.updateWindowLayout(
                panelMainView,
                endTransX.element,
                endTransY.element,
                isAnimation = false,
                updateBlur = false
            )
            // The runnable gets the Ref holders, not copies of their values, so it can read
            // whatever they hold when it runs 150 ms later.
            panelMainView.postDelayed(
                DelayedTranslationRunnable(
                    panelMainView,
                    endTransX,
                    endTransY
                ), 150L
            )
            startDragTime.element = System.currentTimeMillis()
        }
        // The mask view is added first because animateExpandPanel is handed
        // userPanelView.maskView.
        userPanelView.onAddMaskView()
        panelMainView.animateExpandPanel(
            userPanelView,
            endDragX,
            endShadowX,
            true,
            0,
            panelMainView,
            userPanelView.maskView,
            false,
            null,
            endCallback
        )

        // Only drags not started by a long click are counted. A null or empty dragType is recorded
        // as a generic transfer event.
        if (!isTriggerByLongClickEvent()) {
            if (DragAndDropHelper.dragType.isNullOrEmpty()) {
                StatisticsHelper.onPriviVexActionSet("transfer_file_drag")
            } else {
                StatisticsHelper.onFileBagFileDrag(DragAndDropHelper.dragType)
            }
        }
    }
}
