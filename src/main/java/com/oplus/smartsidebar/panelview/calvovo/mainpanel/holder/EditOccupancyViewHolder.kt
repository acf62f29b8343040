/*
 * Shows a cell whose image is the drawable that DataCache.getEditOccupancy() returns. At
 * construction its label, if present, takes the cached app label height so it matches the other
 * label cells. bindEditOccupancyData must be called on each bind to set the image.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting

class EditOccupancyViewHolder(
    itemView: View,
    viewType: ViewType,
    setting: PanelSetting,
) : BaseUserViewHolder(itemView, viewType, setting) {

    private val image by lazy { itemView.findViewById<ImageView>(ViewIds.image_occupancy) }
    private val text by lazy { itemView.findViewById<TextView>(ViewIds.text_label) }

    init {
        text?.let {
            val param = it.layoutParams
            // Falls back to the layout's own height when the cache holds no value.
            param.height = DataCache.getAppLabelHeight() ?: param.height
            it.layoutParams = param
        }
    }

    private fun updateShowAppLabel() {
        if (setting.isShowAppLabel()) {
            text?.visibility = View.VISIBLE
        } else {
            text?.visibility = View.GONE
        }
    }

    fun bindEditOccupancyData() {
        // Reads the drawable again on every bind, so a recycled holder shows the current cached
        // image.
        image?.setImageDrawable(DataCache.getEditOccupancy())
    }

    companion object {
        private const val TAG = "EditOccupancyViewHolder"
    }
}
