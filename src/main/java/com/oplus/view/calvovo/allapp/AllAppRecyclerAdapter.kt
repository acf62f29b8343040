/*
 * Turns a flat list of TitleLabelData into a grid where app entries fill one cell each, while
 * titles and an optional header view span the whole row. Each view type is a layout resource id,
 * so onCreateViewHolder can inflate the type directly; the header instead uses the sentinel -1 and
 * reuses the view passed in. The click callbacks are copied into each holder when it is created,
 * so they must be assigned before the RecyclerView starts creating holders.
 */
package com.oplus.view.calvovo.allapp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.smartsidebar.R
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.TitleLabelData
import com.oplus.view.interfaces.ImageDataHandlerGetter

class AllAppRecyclerAdapter(
    val mData: List<TitleLabelData>,
    private val mImageDataHandlerGetter: ImageDataHandlerGetter,
    private val mItemSpace: Int,
    private val mHeaderView: View?
) :
    RecyclerView.Adapter<AllAppRecyclerViewHolder>() {

    var onItemClick: (position: Int) -> Unit = {}
    var onItemLongClick: (holder: RecyclerView.ViewHolder) -> Unit = {}

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemId(position: Int): Long {
        // Ids come from the item's text hash, so two entries with equal text share an id.
        return mData[position].text.hashCode().toLong()
    }

    /**
     * With a header, the header takes position 0 only when mData[0] is not an AppLabelData, so the
     * list must hold a slot for it. For example, titles at positions 0, 1 and 5 give header,
     * first-title layout and normal title layout.
     */
    override fun getItemViewType(position: Int) = if (mData[position] is AppLabelData) {
        R.layout.coloros_ep_icon_label_edit
    } else {
        if (mHeaderView == null) {
            if (position == 0) {
                R.layout.coloros_ep_item_view_title_first
            } else {
                R.layout.coloros_ep_item_view_title
            }
        } else {
            when (position) {
                0 -> ITEM_HEADER
                1 -> R.layout.coloros_ep_item_view_title_first
                else -> R.layout.coloros_ep_item_view_title
            }
        }
    }

    companion object {
        private const val ITEM_HEADER = -1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // For example, with spanCount 4 an app entry takes 1 cell, so four apps fit in a
                // row, while any other type takes all 4 cells.
                override fun getSpanSize(position: Int) = when (getItemViewType(position)) {
                    R.layout.coloros_ep_icon_label_edit -> 1
                    else -> layoutManager.spanCount
                }
            }
        }
    }

    override fun onBindViewHolder(holder: AllAppRecyclerViewHolder, position: Int) {
        // The header holder is bound too, with mData[0], and the image handler is fetched again on
        // every bind.
        holder.bind(mData[position], mImageDataHandlerGetter.getImageDataHandler(), mItemSpace)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllAppRecyclerViewHolder {
        return if (viewType == ITEM_HEADER && mHeaderView != null) {
            HeaderViewHolder(mHeaderView)
        } else {
            AllAppRecyclerViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ).also {
                // These copy the lambdas as they are now; assigning onItemClick later does not
                // reach holders that already exist.
                it.onItemClick = onItemClick
                it.onItemLongClick = onItemLongClick
            }
        }
    }

    /**
     * Header holders come from the first branch, so they never receive the click callbacks.
     */
    inner class HeaderViewHolder(itemView: View) : AllAppRecyclerViewHolder(itemView)
}
