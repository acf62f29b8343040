/*
 * Moves the attached window to the offsets held in two IntRefs, animated, without focus and with a
 * forced update. The refs are read when run() executes, so values written after construction are
 * the ones used.
 */
package com.oplus.smartsidebar.panelview.calvovo

import com.oplus.smartsidebar.utils.WindowUtil
import kotlin.jvm.internal.Ref

internal class PanelMainViewStartDragEndCallbackPostDelayed(
    private val panelMainView: PanelMainView,
    private val endTransX: Ref.IntRef,
    private val endTransY: Ref.IntRef
) : Runnable {
    override fun run() {
        // The window moves only if mDragAndDropState is 2 when this runs. In any other state the
        // runnable does nothing.
        if (panelMainView.mDragAndDropState == 2) {
            WindowUtil.updateAttachedWindow(
                panelMainView, endTransX.element, endTransY.element, focusable = false,
                forceUpdate = true, animate = true
            )
        }
    }
}
