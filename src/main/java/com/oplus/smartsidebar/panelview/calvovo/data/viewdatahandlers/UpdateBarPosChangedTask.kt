/*
 * Removes all notices and force-closes the panel or edit view, the file bag panel and the drag
 * reception window. It then passes the new bar position values to the panel main view.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController

class UpdateBarPosChangedTask(
    private val isIme: Boolean,
    private val isL: Boolean,
    private val yP: Float,
    private val isHm: Boolean
) : (() -> Unit) {

    override fun invoke() {
        NoticeManager.removeAllNotice()
        ViewDataHandlerImpl.forceClosePanelOrEditView(false)
        ViewDataHandlerImpl.forceCloseFileBagPanel()
        // isIme is passed as dismissWindowIm.
        DragReceptionController.dismissDragReceptionWindowIfNeeded(
            dismissWindowIm = isIme
        )
        // Runs last, after everything is closed, and is skipped when the panel main view is null.
        ViewDataHandlerImpl.mPanelMainView?.updateBarPosChanged(isL, yP, isHm)
    }
}
