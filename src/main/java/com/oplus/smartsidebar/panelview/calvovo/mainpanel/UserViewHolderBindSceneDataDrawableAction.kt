/*
 * Deferred action that puts a non-null drawable on an ImageView; the scene-data load callback
 * builds it only for GIF results.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.graphics.drawable.Drawable
import android.widget.ImageView

/** for [com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserViewHolder.bindSceneData] */
internal class UserViewHolderBindSceneDataDrawableAction(
  private val img: ImageView,
  private val drawable: Drawable,
) : () -> Unit {

  override fun invoke() {
    img.setImageDrawable(drawable)
  }
}
