/*
 * Feeds one mixed list of app entries and section titles to a grid RecyclerView and makes a view
 * holder for each row. The layout resource id serves as the view type, so the same value that
 * picks the layout also decides the span size and is inflated as-is in onCreateViewHolder. At bind
 * time the adapter asks addStateProvider whether an app entry is already added and passes that,
 * the shared image handler and the needItemAnimate flag on to the holder.
 */
package com.oplus.smartsidebar.panelview.calvovo.editpanel

import com.coloros.smartsidebar.R


import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider

/**
 * The edit panel recyclerview adapter.
 */
class EditPanelRecyclerAdapter(
    val mData: List<TitleLabelData>,
    private val addStateProvider: IAddStateProvider,
    var needItemAnimate: Boolean,
    private val onClickListener: (Int) -> Boolean
) : RecyclerView.Adapter<EditPanelRecyclerViewHolder>() {

    /**
     * An app entry takes the app layout even at position 0, so the first-title layout is used only
     * when a title sits at position 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            mData[position] is AppLabelData -> {
                R.layout.layout_item_app_edit
            }
            position == 0 -> {
                R.layout.coloros_ep_item_view_title_first
            }
            else -> {
                R.layout.coloros_ep_item_view_title
            }
        }
    }

    // App items take a single span, titles take the whole row.
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // Installed only when the layout manager is a GridLayoutManager, because the lookup is
            // set on attach and not again later.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) == R.layout.layout_item_app_edit) {
                        1
                    } else {
                        // A title returns the full span count, for example 4 on a 4-column grid,
                        // so it fills its own row while each app entry takes one cell.
                        layoutManager.spanCount
                    }
                }
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the text's hash, so two items with the same text get the same id.
        return mData[position].text.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: EditPanelRecyclerViewHolder, position: Int) {
        val data = mData[position]
        holder.bind(
            data,
            if (data is AppLabelData) addStateProvider.isAdded((data as AppLabelData).key) else false,
            ImageDataHandleImpl, needItemAnimate
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditPanelRecyclerViewHolder {
        // The view type is itself a layout resource id, so it is inflated directly; attachToRoot
        // is false because the RecyclerView attaches the view itself.
        val itemView = LayoutInflater.from(App.sContext).inflate(viewType, parent, false)
        return EditPanelRecyclerViewHolder(itemView, onClickListener)
    }
}
