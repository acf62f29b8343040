/*
 * Shows one fixed entry, an icon and a localized title, and reports taps on that icon to whoever
 * sets the click callback. The base holder receives the click first, then the callback runs.
 * bindPriviVexHSView loads both resources in separate runDelayed blocks, so they appear after the
 * bind call returns.
 */
package com.oplus.holder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.ViewType
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.runDelayed
import res.R

class PriviVexHSViewHolder(
    itemView: View,
    viewType: ViewType,
    setting: PanelSetting
) : BaseUserViewHolder(itemView, viewType, setting) {

    /**
     * Resolved on first access, which is the init block below, so the view must contain img_icon
     * when the holder is built.
     */
    private val appIco: CombinedImageView by lazy { itemView.findViewById(R.id.img_icon) }
    private val appIcoText: TextView by lazy { itemView.findViewById(R.id.text_label) }

    /**
     * Only the icon forwards clicks to onClick, so taps elsewhere on itemView, including the
     * label, do not reach onPriviVexHSClick.
     */
    init {
        appIco.setOnClickListener(this)
    }

    @SuppressLint("ResourceType")
    fun bindPriviVexHS() {
        // The drawable is scaled to the icon's measured mImageWidth and mImageHeight inside the
        // delayed block, after the view may have been laid out.
        runDelayed {
            val rawDrawable =
                ContextCompat.getDrawable(App.sContext, R.drawable.realme_transfer_station)
            appIco.setImageDrawableAlias(
                ImageDataHandleImpl.getRecommendIcon(
                    rawDrawable,
                    appIco.mImageWidth,
                    appIco.mImageHeight,
                    ""
                )
            )
        }
        runDelayed {
            appIcoText.text =
                ResourceUtil.helper.string(R.string.coloros_ep_settings_transfer_dock_function_title)
        }
    }

    /**
     * Defaults to a no-op, so clicks before a caller assigns this are only handled by the base
     * class.
     */
    var onPriviVexHSClick: (View) -> Unit = {}

    override fun onClick(v: View?) {
        super.onClick(v)
        onPriviVexHSClick(v!!)
    }
}
