package com.oplus.view.calvovo

import android.graphics.Bitmap

import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView

class RecentZoneImageCallback2(
    private val img2: CombinedImageView
) : (String?, Float?, Bitmap?) -> Unit {
    override fun invoke(p1: String?, p2: Float?, p3: Bitmap?) {
        // Whenever p1 is non-null, p2 must be non-null too; otherwise bitmap p3 is shown.
        p1?.also {
            img2.setImageAnimation(it, p2!!)
        } ?: apply {
            img2.setImageDrawableAlias(p3)
        }
    }
}
