/*
 * Holds the collapse row of the tool folder. It sizes its label to the cached label height and
 * reports taps through onCollapseClick.
 */
package com.oplus.smartsidebar.panelview.calvovo.allpanel

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.res.ViewIds

import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseAllAppViewHolder

class ToolFoldeCollapseViewHolder(itemView: View, viewType: ViewType) :
    BaseAllAppViewHolder(itemView, viewType) {
    companion object {
        private const val TAG = "ToolFoldeCollaspseViewHolder"
    }

    var onCollapseClick: () -> Unit = {}

    /**
     * Looked up once, on first use. It is null if the layout has no view with this id.
     */
    private val toolCollapseLabel: TextView? by lazy {
        itemView.findViewById(ViewIds.text_label)
    }

    init {
        itemView.setOnClickListener(this)
        itemView.setOnTouchListener(this)
    }

    fun bindData() {
         toolCollapseLabel?.let {
            val params = it.layoutParams as ViewGroup.LayoutParams
            // Keeps the current height when DataCache has no value, as AllAppViewHolder.bind does.
            params.height = DataCache.getAppLabelHeight() ?: params.height
            it.layoutParams = params
        }
    }

    /**
     * Only click and touch listeners are registered, so long presses do not reach this holder.
     */
    override fun onSingleClick(v: View) {
        onCollapseClick.invoke()
    }
}
