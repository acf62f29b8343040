/*
 * Shows a single add-app button in the panel and forwards taps on it. The icon view is looked up
 * lazily and gets this holder as its click listener in init. bindEditButtonData loads a drawable,
 * sizes it with getRecommendIcon to the view's image width and height, and sets it on the UI
 * thread. onClick lets the base class handle the tap first, then calls onAddAppClick.
 */
package com.oplus.holder

import a3.DrawableRes
import a3.R
import android.annotation.SuppressLint
import android.view.View
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.ViewType
import com.oplus.smartsidebar.utils.runUi

class AppAddViewHolder(itemView: View, viewType: ViewType, setting: PanelSetting) :
    BaseUserViewHolder(itemView, viewType, setting) {
    /**
     * Defaults to a no-op, so a tap before the owner assigns a callback does nothing.
     */
    var onAddAppClick: () -> Unit = {}
    private val addAppIcon by lazy { itemView.findViewById<CombinedImageView>(R.id.img_icon) }

    init {
        addAppIcon.setOnClickListener(this)
    }

    @SuppressLint("ResourceType")
    fun bindEditButtonData() {
        addAppIcon.apply {
            runUi {
                c0.a_2.e(App.sContext, DrawableRes.realme_add_app).let {
                    ImageDataHandleImpl.getRecommendIcon(
                        it,
                        mImageWidth,
                        mImageHeight, ""
                    )
                }.let { setImageDrawableAlias(it) }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        onAddAppClick.invoke()
    }
}
