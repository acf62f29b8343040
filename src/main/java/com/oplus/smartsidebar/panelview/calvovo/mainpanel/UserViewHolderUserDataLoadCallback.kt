package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import utils.ThreadUtils
import android.graphics.Bitmap
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData

/** for [com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserViewHolder.bindUserData] */
internal class UserViewHolderUserDataLoadCallback(
  private val view: CombinedImageView,
  private val data: AppLabelData,
) : (String?, Float?, Bitmap?) -> Unit {

  /**
   * All three load results are forwarded unchanged; the view is updated only inside the block
   * posted through ThreadUtils.postDelayed.
   */
  override fun invoke(assetName: String?, scale: Float?, bitmap: Bitmap?) {
    ThreadUtils.postDelayed(
      block = UserViewHolderUserDataImageAction(view, data, assetName, scale, bitmap)
    )
  }
}
