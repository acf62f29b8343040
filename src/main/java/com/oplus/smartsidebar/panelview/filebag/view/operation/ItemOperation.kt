/*
 * Opens a panel item's data in the matching viewer. openItem reads the launch origin and side,
 * calls closePanel, and only then posts a task that picks a FileActionHelper opener by the data's
 * runtime type. closePanel and onOperationDone default to no-ops, so the panel closes only if an
 * implementer overrides closePanel.
 */
package com.oplus.smartsidebar.panelview.filebag.view.operation

import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filecommon.util.FileActionHelper
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferDeepLinkData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferFileData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferTextData
import com.oplus.smartsidebar.utils.CachedValueUtil
import com.oplus.smartsidebar.utils.postTask
import app.panelview.model.FileViewData
import app.panelview.model.ViewData

interface ItemOperation {
    fun onOperationDone() {}

    fun closePanel() {}
    fun openItem(data: ViewData) {
        // The origin and side are read before closePanel, so the posted task uses values captured
        // while the panel was still open.
        val fromFileBag = FileBagController.launchedFromLauncher
        // A launcher launch always uses true; otherwise the side comes from the panel main view
        // and is null when that view is absent.
        val isLaunchZoomAtLeft: Boolean? = if (fromFileBag) true else
            ViewDataHandlerImpl.mPanelMainView?.mIsLeft
        closePanel()
        postTask(
            CachedValueUtil.getCachedValue()
        ) {
            if (data is FileViewData || data is TransferFileData) {
                FileActionHelper.openFile(data, fromFileBag, isLaunchZoomAtLeft)
            } else if (data is TransferTextData) {
                FileActionHelper.openText(data, fromFileBag, isLaunchZoomAtLeft)
            } else if (data is TransferDeepLinkData) {
                FileActionHelper.openTransferLink(data, isLaunchZoomAtLeft)
            }
        }
    }
}
