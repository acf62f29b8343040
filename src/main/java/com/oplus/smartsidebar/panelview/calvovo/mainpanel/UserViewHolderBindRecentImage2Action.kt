/*
 * Deferred action that fills the holder's second recent image with the named animation at scale,
 * or else with the bitmap.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.graphics.Bitmap

/** for [com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserViewHolder.bindRecentData] */
internal class UserViewHolderBindRecentImage2Action(
  private val assetName: String?,
  private val holder: UserViewHolder,
  private val scale: Float?,
  private val bitmap: Bitmap?,
) : () -> Unit {

  override fun invoke() {
    if (assetName != null) {
      // Scale must be non-null whenever assetName is, or the !! throws.
      holder.mRecentImage2?.setImageAnimation(assetName, scale!!)
    } else {
      holder.mRecentImage2?.setImageDrawableAlias(bitmap)
    }
  }
}
