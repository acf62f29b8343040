/*
 * Refreshes the user panel's data holder through ViewDataHandlerImpl.mPanelMainView; if the main
 * view or its mPanel is null, the action does nothing.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView

internal object RefreshUserPanelAction : () -> Unit {
  override operator fun invoke(): Unit {
      val panelMainView: PanelMainView? = ViewDataHandlerImpl.mPanelMainView;
      val panel: UserPanelView? = panelMainView?.mPanel;
      panel?.refreshDataHolderForUserPanel();
  }
}
