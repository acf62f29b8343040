package com.oplus.smartsidebar.panelview.filebag.utils

/**
 * Clean-up when the file bag closes: menus and dialogs it opened go with it.
 */
object FileBagCloseUtil {
    @JvmStatic
    fun onFileBagClosed() {
        PopupWindowUtil.dismissAllAsync()
        AlertDialogUtil.postDismissAll()
    }
}
