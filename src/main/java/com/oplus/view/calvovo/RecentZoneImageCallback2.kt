package com.oplus.view.calvovo

import android.graphics.Bitmap

import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView

class RecentZoneImageCallback2(
    private val img2: CombinedImageView
) : (String?, Float?, Bitmap?) -> Unit {
    override fun invoke(assetName: String?, scale: Float?, bitmap: Bitmap?) {
        // Whenever assetName is non-null, scale must be non-null too; otherwise bitmap is shown.
        assetName?.also {
            img2.setImageAnimation(it, scale!!)
        } ?: apply {
            img2.setImageDrawableAlias(bitmap)
        }
    }
}
