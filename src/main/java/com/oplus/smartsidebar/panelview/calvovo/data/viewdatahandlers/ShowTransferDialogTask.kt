/*
 * Shows the PriviVex guide dialog through NoticeManager. Its callback marks the guide as shown and
 * passes the forbidden-notice flag to the panel.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.coloros.common.App
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager

object ShowTransferDialogTask : (() -> Unit) {
    override fun invoke() {
        NoticeManager.showPriviVexGuideDialog { isForbiddenNotice ->
            CalvoVoSettingsValueProxy.setPriviVexGuideShow(App.sContext, 1)
            // The setting is still written when the main view or panel is null and this call is
            // skipped.
            ViewDataHandlerImpl.mPanelMainView?.mPanel?.handlePriviVexGuideDialogCallBack(isForbiddenNotice)
        }
    }
}
