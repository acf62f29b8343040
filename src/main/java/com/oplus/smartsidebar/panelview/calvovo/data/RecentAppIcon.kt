package com.oplus.smartsidebar.panelview.calvovo.data

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

/**
 * Mutable holder for a recent app's icon sources: a bitmap, a network drawable, an asset name with
 * scale, and an icon URL. Any field may be null.
 */
class RecentAppIcon {

    var iconBitmap: Bitmap? = null

    var netDrawable : Drawable? = null
    var scale: Float? = null
    var assetName: String? = null
    var appIconUrl: String? = null


    override fun toString(): String {
        return "appIconUrl = $appIconUrl, assetName = $assetName, scale = $scale, iconBitmap = $iconBitmap, netDrawable = $netDrawable"

    }
}
