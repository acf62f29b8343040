package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.oplus.smartsidebar.utils.runDelayed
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
   * posted through runDelayed.
   */
  override fun invoke(assetName: String?, scale: Float?, bitmap: Bitmap?) {
    runDelayed(
      block = UserViewHolderUserDataImageAction(view, data, assetName, scale, bitmap)
    )
  }
}
