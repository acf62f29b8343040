/*
 * Forwards the panel side, read when invoked, and the drag bar Y fixed at construction to the
 * resident process handler, if one exists.
 */
package com.oplus.view

import com.oplus.view.data.viewdatahandlers.ViewDataHandlerImpl

class SetupPanelDragPositionAction(
    private val panelMainView: PanelMainView,
    private val dragBarPosY: Int
) : () -> Unit {
    override fun invoke() {
        val residentProcessHandler = ViewDataHandlerImpl.mResidentProcessHandler
        residentProcessHandler?.toUpdatePositionByDrag(panelMainView.mIsLeft, dragBarPosY)
    }
}
