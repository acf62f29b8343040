/*
 * Grid view holder for the add button. Binding sets the image's bottom margin by whether app
 * labels are shown, then loads the icon bitmap from the bound data. A click runs the base class
 * handling first and then invokes onEditButtonClick.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import com.oplus.smartsidebar.panelview.data.ViewType
import com.coloros.smartsidebar.R

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.utils.runOnMainThread

class AddButtonViewHolder(itemView: View, viewType: ViewType, setting: PanelSetting) :
    BaseUserViewHolder(itemView, viewType, setting), View.OnTouchListener {

    /**
     * This is a no-op until the owner assigns a handler, so clicks do nothing extra by default.
     */
    var onEditButtonClick: () -> Unit = {}

    /**
     * These lookups are lazy, so the view and dimension resources are resolved on first use during
     * binding, not at construction.
     */
    private val addImage: ImageView by lazy { itemView.requireViewById<ImageView>(R.id.image_add) }

    private val iconSize by lazy {
        App.sContext.resources.getDimensionPixelSize(R.dimen.coloros_ep_entry_icon_width)
    }

    private val margin16 by lazy {
        App.sContext.resources.getDimensionPixelSize(R.dimen.user_panel_add_item_margin_bottom_without_label)
    }

    private val margin30 by lazy {
        App.sContext.resources.getDimensionPixelSize(R.dimen.user_panel_add_item_margin_bottom_with_label)
    }

    init {
        itemView.setOnClickListener(this)
        itemView.setOnTouchListener(this)
    }

    fun bindAddViewData(data: AppLabelData?) {
        DebugLog.d(TAG, "bindAddViewData ${data?.viewType}")
        // A null data value only logs. Margin and image keep whatever an earlier bind set.
        data?.let {
            // The cast requires the image's layout params to be GridLayoutManager.LayoutParams;
            // any other type throws here.
            val params: ViewGroup.MarginLayoutParams = addImage.layoutParams as GridLayoutManager.LayoutParams
            if (!setting.isShowAppLabel()) {
                params.bottomMargin = margin16
            } else {
                params.bottomMargin = margin30
            }
            // The params are assigned back so the view applies the new margin and requests a
            // layout.
            addImage.layoutParams = params

            // The same iconSize is used for width and height, so the bitmap is requested square.
            ImageDataHandleImpl.getImageBitmap(it, iconSize, iconSize) { _, _, bitmap ->
                runOnMainThread {
                    addImage.setImageBitmap(bitmap)
                }
            }
        }
    }

    override fun onClick(invoker: View?) {
        super.onClick(invoker)
        onEditButtonClick.invoke()
    }

    companion object {
        private const val TAG = "AddButtonViewHolder"
    }
}
