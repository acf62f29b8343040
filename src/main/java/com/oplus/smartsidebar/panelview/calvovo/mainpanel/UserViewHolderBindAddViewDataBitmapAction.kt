/*
 * Deferred action that sets the bitmap it holds on an ImageView; the add-view load callback builds
 * it.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.graphics.Bitmap
import android.widget.ImageView

/** for [com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserViewHolder.bindAddViewData] */
internal class UserViewHolderBindAddViewDataBitmapAction(
  private val image: ImageView,
  private val bitmap: Bitmap?,
) : () -> Unit {

  override fun invoke() {
    image.setImageBitmap(bitmap)
  }
}
