package com.oplus.view.calvovo

import android.graphics.Bitmap

import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView

class RecentZoneImageCallback1(
    private val img1: CombinedImageView
) : (String?, Float?, Bitmap?) -> Unit {

    override fun invoke(assetName: String?, scale: Float?, bitmap: Bitmap?) {
        // Whenever assetName is non-null, scale must be non-null too; otherwise bitmap is shown.
        assetName?.also {
            img1.setImageAnimation(it, scale!!)
        } ?: apply {
            img1.setImageDrawableAlias(bitmap)
        }
    }
}
