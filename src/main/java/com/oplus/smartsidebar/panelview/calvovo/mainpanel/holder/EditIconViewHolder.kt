/*
 * Binds the add/edit button cell in the sidebar's user area. At construction it registers itself
 * for clicks and touches on the whole item and sizes the label to the cached app label height.
 * bindEditViewData then shows or hides the label from the panel setting and sets the grid bottom
 * margin. A click reaches onEditButtonClick, which the owner assigns.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import com.coloros.smartsidebar.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper

/**
 * 侧边栏用户最近区域添加和编辑按钮ViewHolder
 */
class EditIconViewHolder(
    itemView: View,
    viewType: ViewType,
    setting: PanelSetting
) : BaseUserViewHolder(itemView, viewType, setting), View.OnTouchListener {

    private val editImage by lazy { itemView.findViewById<ImageView>(ViewIds.image_edit) }
    private val editText by lazy { itemView.findViewById<TextView>(ViewIds.text_label) }
    /**
     * Defaults to an empty lambda, so a click before the owner assigns a handler does nothing.
     */
    var onEditButtonClick: () -> Unit = {}

    private val margin6 by lazy {
        App.sContext.resources.getDimensionPixelSize(
            R.dimen.user_panel_item_image_label_margin
        )
    }
    private val margin16 by lazy {
        App.sContext.resources.getDimensionPixelSize(
            R.dimen.recycler_parent_padding_vertical
        )
    }
    private val margin30 by lazy {
        App.sContext.resources.getDimensionPixelSize(
            R.dimen.user_panel_add_item_margin_bottom_with_label
        )
    }
    private val iconSize by lazy {
        App.sContext.resources.getDimensionPixelSize(
            R.dimen.coloros_ep_entry_icon_width
        )
    }

    init {
        itemView.setOnClickListener(this)
        itemView.setOnTouchListener(this)
        // findViewById returns null when the inflated layout has no label view, and the safe call
        // then skips the sizing.
        editText?.let {
            val param = it.layoutParams
            // Keeps the inflated height when DataCache has no label height yet.
            param.height = DataCache.getAppLabelHeight() ?: param.height
            // Assigning the params back is what makes the view request a new layout with the
            // changed height.
            it.layoutParams = param
        }
    }

    private fun updateShowAppLabel() {
        if (setting.isShowAppLabel()) {
            editText?.visibility = View.VISIBLE
        } else {
            editText?.visibility = View.GONE
        }
    }


    fun bindEditViewData(userList: List<AppLabelData>) {
        DebugLog.d(TAG, "bindEditViewData userList size: ${userList.size}")
        // Only the EDIT_ICON view type gets the label and margin update. Any other type bound here
        // keeps its inflated state, and only the size is logged.
        if (viewType == ViewType.EDIT_ICON) {
            updateShowAppLabel()

            itemView.layoutParams.let {
                // The cast assumes the RecyclerView uses a GridLayoutManager. Under any other
                // layout manager it throws ClassCastException.
                val mlp = it as GridLayoutManager.LayoutParams
                mlp.bottomMargin = MainPanelSizeHelper.getListBottomMargin()
                itemView.layoutParams = mlp
            }

        }
    }

    /**
     * Forwards the click to the owner's callback and ignores which view was clicked.
     */
    override fun onSingleClick(v: View) {
        onEditButtonClick.invoke()
    }

    companion object {
        private const val TAG = "AddButtonViewHolder"
    }
}
