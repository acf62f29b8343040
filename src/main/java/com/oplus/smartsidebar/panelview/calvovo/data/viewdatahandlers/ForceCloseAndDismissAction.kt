/*
 * Like ForceClosePanelsAction, but it passes true to forceClosePanelOrEditView and then calls
 * dismissDragReceptionWindowIfNeeded after both close calls.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.panelview.privivex.DragReceptionController

internal object ForceCloseAndDismissAction : () -> Unit {
  override operator fun invoke(): Unit {
      ViewDataHandlerImpl.forceClosePanelOrEditView(true);
      ViewDataHandlerImpl.forceCloseFileBagPanel();
      DragReceptionController.dismissDragReceptionWindowIfNeeded();
  }
}
