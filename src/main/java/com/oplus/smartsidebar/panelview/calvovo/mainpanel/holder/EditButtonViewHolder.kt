/*
 * Binds the panel's edit button. The icon follows single or dual column style, and the top margin
 * comes from MainPanelSizeHelper for the current setting. Only the button gets the click listener,
 * and accepted clicks call the owner's onEditButtonClick.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.res.DrawableIds
import app.res.ViewIds
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper

class EditButtonViewHolder(
    itemView: View,
    viewType: ViewType,
    setting: PanelSetting
) : BaseUserViewHolder(itemView, viewType, setting) {

    var onEditButtonClick: () -> Unit = {}
    private val allBtn: ImageView? by lazy { itemView.findViewById(ViewIds.edit_btn) }

    init {
        allBtn?.setOnClickListener(this)
    }

    fun bindEditButtonData() {
        if (setting.isDualColumnStyle()) {
            allBtn?.setImageResource(DrawableIds.ic_ep_edit_dual_colmun)
        } else {
            allBtn?.setImageResource(DrawableIds.ic_ep_edit)
        }

        allBtn?.let {
            // The cast needs the button's parent to be a RelativeLayout; any other parent throws
            // ClassCastException.
            val layoutParams = it.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = MainPanelSizeHelper.getEditButtonMarginTop(setting)
            it.layoutParams = layoutParams
        }
    }

    override fun onSingleClick(v: View) {
        onEditButtonClick()
    }

}
