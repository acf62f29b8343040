/*
 * Shows the fixed recent-files entry as an icon with a text label and forwards taps on the icon.
 * bindRecentFileHS queues two UI-thread updates. One sets a drawable that getRecommendIcon sizes
 * to the icon view; the other sets the label from a string resource. onClick lets the base class
 * handle the tap before passing the view to onRecentFileHSClick.
 */
package com.oplus.holder

import a3.DrawableRes
import a3.R
import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.ViewType
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.runUi

class RecentFileHSViewHolder(itemView: View, viewType: ViewType, setting: PanelSetting) :
    BaseUserViewHolder(itemView, viewType, setting) {
    private val appIcon by lazy { itemView.findViewById<CombinedImageView>(R.id.img_icon) }
    private val appIconText by lazy { itemView.findViewById<TextView>(R.id.text_label) }
    /**
     * Only the icon gets the listener, so taps on the label never reach onClick.
     */
    init {
        appIcon.setOnClickListener(this)
    }

    var onRecentFileHSClick: (View) -> Unit = { }

    @SuppressLint("ResourceType")
    fun bindRecentFileHS() {
        appIcon.apply {
            runUi {
                c0.a_2.e(App.sContext, DrawableRes.realme_recent_files).let {
                    ImageDataHandleImpl.getRecommendIcon(
                        it, mImageWidth,
                        mImageHeight, ""
                    )
                }.let { setImageDrawableAlias(it) }
            }
        }

        appIconText.apply {
            runUi {
                text = ResourceUtil.getString(R.string.file_bag_name)
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        onRecentFileHSClick(v!!)
    }
}
