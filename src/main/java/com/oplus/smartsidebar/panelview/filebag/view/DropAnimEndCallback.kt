/*
 * Runs when the drag-start slide animation ends and moves the panel into pageMode 2: translation
 * is cleared, the drag hint shown, the header and more button hidden, and the window shrunk and
 * shifted by the saved offset. The drag start time is stored in the shared LongRef.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import android.view.View
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.utils.SettingProviderUtil
import com.oplus.smartsidebar.utils.WindowUtil
import kotlin.jvm.internal.Ref

internal class DropAnimEndCallback(
    private val panelView: FileBagPanelView,
    private val titleView: View,
    private val originX: Int,
    private val originTransX: Ref.FloatRef,
    private val originY: Int,
    private val originTransY: Ref.FloatRef,
    private val startDragTime: Ref.LongRef
) : () -> Unit {
    override fun invoke() {
        DebugLog.d("FileBagPanelView", "initDragAndDropListener drag start callback ${panelView.pageMode}")
        // If a drag end has already reset pageMode to 0, the panel is being restored, so these
        // changes are skipped.
        if (panelView.pageMode == 0) {
            DebugLog.d("FileBagPanelView", "drag start,simpleTranslatePanel end callback returned")
        } else {
            panelView.updateCornerRadiusFrom(panelView.rootView.scaleX)
            panelView.pageMode = 2
            panelView.rootView.translationY = 0f
            panelView.rootView.translationX = 0f
            panelView.dragHintView.alpha = 1.0f
            titleView.alpha = 0f
            titleView.visibility = View.INVISIBLE
            panelView.moreButton.visibility = View.INVISIBLE
            // The offset just cleared from the view moves to the window; e.g. origin 100 plus
            // translation 40.6 gives 140 after toInt truncation.
            WindowUtil.updateWindowBounds(
                panelView,
                (originX + originTransX.element).toInt(),
                (originY + originTransY.element).toInt(),
                expand = false
            )
            startDragTime.element = System.currentTimeMillis()
            SettingProviderUtil.setFileBagStateForLauncher(3)
        }
    }
}
