/*
 * Calls forceClosePanelOrEditView with its default argument, then forceCloseFileBagPanel, on
 * ViewDataHandlerImpl.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

internal object ForceClosePanelsAction : () -> Unit {
  override operator fun invoke(): Unit {
      ViewDataHandlerImpl.forceClosePanelOrEditView();
      ViewDataHandlerImpl.forceCloseFileBagPanel();
  }
}
