/*
 * A Boolean result callback that holds an item type, a file and a count. On true, it asks the
 * helper to show the preview for them and dismiss the window. On false, it does nothing.
 */
package com.oplus.smartsidebar.panelview.privivex

import com.oplus.smartsidebar.panelview.privivex.filetransfer.PriviVexFile

internal class ShowPreviewOnResultCallback(
    private val helper: DragReceptionViewHelper,
    private val firstItemType: Int,
    private val info: PriviVexFile,
    private val count: Int
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        if (result) {
            helper.showPreviewAndDismissWindow(firstItemType, info, count)
        }
    }
}
