/*
 * Runs on the main handler after the app icon load and fills the preview ImageView. It uses the
 * loaded app icon bitmap when there is one and otherwise falls back to the thumbnail drawable
 * stored on the helper.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.view.View
import android.widget.ImageView
import com.oplus.smartsidebar.panelview.filebag.appimageloader.AppInfoDetail

internal class PreviewThumbnailAction(
    private val fileLayout: View,
    private val appInfo: AppInfoDetail?,
    private val icon: ImageView?,
    private val helper: DragReceptionViewHelper
) : () -> Unit {

    override fun invoke() {
        // If the file layout is no longer visible when this runs, the icon is left unchanged.
        if (fileLayout.visibility == View.VISIBLE) {
            // A null appInfo and a null bitmap both fall back to the helper's drawable.
            if (appInfo?.icon != null) {
                icon?.setImageBitmap(appInfo?.icon)
            } else {
                icon?.setImageDrawable(helper.thumbnailDrawable)
            }
        }
    }
}
