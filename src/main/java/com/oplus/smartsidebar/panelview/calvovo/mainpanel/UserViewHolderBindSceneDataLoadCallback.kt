/*
 * Receives a loaded drawable and a GIF flag, and posts the drawable onto the ImageView through
 * runDelayed.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.oplus.smartsidebar.utils.runDelayed
import android.graphics.drawable.Drawable
import android.widget.ImageView

/** for [com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserViewHolder.bindSceneData] */
internal class UserViewHolderBindSceneDataLoadCallback(
  private val img: ImageView,
) : (Drawable?, Boolean) -> Unit {

  override fun invoke(drawable: Drawable?, isGif: Boolean) {
    // Non-GIF or null results are dropped, and the image stays as it was.
    if (isGif && drawable != null) {
      runDelayed(block = UserViewHolderBindSceneDataDrawableAction(img, drawable))
    }
  }
}
