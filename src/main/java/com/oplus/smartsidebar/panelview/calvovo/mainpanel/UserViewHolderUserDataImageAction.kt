/*
 * Deferred action that applies a user app's loaded image to a CombinedImageView. It first turns
 * shimmer on or off from the entry bean and, when on, gives the view an end callback that resets
 * the remind flag.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.graphics.Bitmap
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData

/** for [com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserViewHolder.bindUserData] */
internal class UserViewHolderUserDataImageAction(
  private val view: CombinedImageView,
  private val data: AppLabelData,
  private val assetName: String?,
  private val scale: Float?,
  private val bitmap: Bitmap?,
) : () -> Unit {

  override fun invoke() {
    view.mEnableShimmer = CalvoVoUtils.isToolDesignUpdateShimmerRemind(data.entryBean)
    if (view.mEnableShimmer) {
      view.mShimmerEndCallback = UserViewHolderUserDataShimmerEndAction(data, view)
    }
    if (assetName != null) {
      // Scale must be non-null whenever assetName is, or the !! throws.
      view.setImageAnimation(assetName, scale!!)
    } else {
      view.setImageDrawableAlias(bitmap)
    }
  }
}
