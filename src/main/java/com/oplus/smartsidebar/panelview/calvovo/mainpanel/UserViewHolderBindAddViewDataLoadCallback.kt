package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.oplus.smartsidebar.utils.runDelayed
import android.graphics.Bitmap
import android.widget.ImageView

/** for [com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserViewHolder.bindAddViewData] */
internal class UserViewHolderBindAddViewDataLoadCallback(
  private val image: ImageView,
) : (String?, Float?, Bitmap?) -> Unit {

  /**
   * assetName and scale are ignored; only the bitmap, even when null, is posted through
   * runDelayed.
   */
  override fun invoke(assetName: String?, scale: Float?, bitmap: Bitmap?) {
    runDelayed(block = UserViewHolderBindAddViewDataBitmapAction(image, bitmap))
  }
}
