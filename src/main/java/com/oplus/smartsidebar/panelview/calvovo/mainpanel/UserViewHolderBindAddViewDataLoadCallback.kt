package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import utils.ThreadUtils
import android.graphics.Bitmap
import android.widget.ImageView

/** for [com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserViewHolder.bindAddViewData] */
internal class UserViewHolderBindAddViewDataLoadCallback(
  private val image: ImageView,
) : (String?, Float?, Bitmap?) -> Unit {

  /**
   * assetName and scale are ignored; only the bitmap, even when null, is posted through
   * ThreadUtils.postDelayed.
   */
  override fun invoke(assetName: String?, scale: Float?, bitmap: Bitmap?) {
    ThreadUtils.postDelayed(block = UserViewHolderBindAddViewDataBitmapAction(image, bitmap))
  }
}
