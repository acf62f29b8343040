/*
 * Loads app icon details for the file's absolute path at size 64. It then posts a
 * PreviewThumbnailAction to the main handler, so the ImageView is changed only there, using the
 * loaded details or the helper's thumbnail.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.view.View
import android.widget.ImageView
import com.oplus.smartsidebar.panelview.filebag.appimageloader.AppThumbnailLoader
import com.oplus.smartsidebar.panelview.privivex.filetransfer.PriviVexFile
import com.oplus.smartsidebar.utils.postToMainHandler

internal class PreviewLoadAction(
    private val icon: ImageView?,
    private val fileInfo: PriviVexFile,
    private val fileLayout: View,
    private val helper: DragReceptionViewHelper
) : () -> Unit {

    override fun invoke() {
        // When icon is null, the loader is still built, with a null context.
        val appInfo = AppThumbnailLoader(icon?.context, null).loadAppIcon(fileInfo.absolutePath, 64)
        postToMainHandler(runnable = PreviewThumbnailAction(fileLayout, appInfo, icon, helper))
    }
}
