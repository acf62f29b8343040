/*
 * Shimmer end callback that resets the entry bean's update-shimmer remind flag, then removes
 * itself from the view's callback slot.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData

/** for [com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserViewHolder.bindUserData] */
internal class UserViewHolderUserDataShimmerEndAction(
  private val data: AppLabelData,
  private val view: CombinedImageView,
) : () -> Unit {

  override fun invoke() {
    CalvoVoUtils.resetToolDesignUpdateShimmerRemind(data.entryBean)
    view.mShimmerEndCallback = null
  }
}
