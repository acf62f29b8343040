/*
 * Deferred action that fills the holder's first recent image with the named animation at scale, or
 * else with the bitmap.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.graphics.Bitmap

/** for [com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserViewHolder.bindRecentData] */
internal class UserViewHolderBindRecentImage1Action(
  private val assetName: String?,
  private val holder: UserViewHolder,
  private val scale: Float?,
  private val bitmap: Bitmap?,
) : () -> Unit {

  override fun invoke() {
    if (assetName != null) {
      // Scale must be non-null whenever assetName is, or the !! throws.
      holder.mRecentImage1?.setImageAnimation(assetName, scale!!)
    } else {
      holder.mRecentImage1?.setImageDrawableAlias(bitmap)
    }
  }
}
