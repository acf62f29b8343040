package com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.coloros.common.App
import com.coloros.common.GlideApp

/**
 * Loads a scene guide picture from its link, scaled to the given size.
 */
object ImageLoader {
    /** The callback gets the link and the drawable, or null when loading failed. */
    fun loadImage(width: Int, height: Int, url: String, callback: (String?, Drawable?) -> Unit) {
        GlideApp.with(App.sContext)
            .load(url)
            .override(width, height)
            .into(object : SimpleTarget<Drawable?>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                    callback(url, resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback(url, null)
                }
            })
    }
}
