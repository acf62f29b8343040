/*
 * Adapter for the file bag panel list. getItemViewType turns each item's viewType code into a
 * layout resource ID, and RecyclerView passes that ID back as viewType to onCreateViewHolder.
 * There it is inflated directly and mapped back to a code through AbsPage.getViewType to pick the
 * holder class. Only file item holders receive the selection and long-click callbacks.
 */
package com.oplus.smartsidebar.panelview.filebag.view.adapter

import com.coloros.smartsidebar.R

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oplus.smartsidebar.panelview.filebag.view.page.AbsPage
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.FileItemViewHolder
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.ShowAllBtnViewHolder

class FileBagAdapter : AbsItemAdapter() {

    class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view) //占位符
    class MarginViewHolder(view: View) : RecyclerView.ViewHolder(view) //边距

    /**
     * Layout IDs act as view types, so equal layouts share a recycling pool. For example, code 2
     * yields the image layout, and onCreateViewHolder inflates that same ID.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).viewType) {
            1 -> {
                R.layout.layout_item_panel_file
            }
            2 -> {
                R.layout.layout_item_panel_image
            }
            3 -> {
                R.layout.layout_item_panel_video
            }
            11 -> {
                R.layout.layout_item_panel_margin
            }
            12 -> {
                R.layout.layout_item_show_all_btn
            }
            else -> {
                // Any code not listed, including 9, falls back to the default layout.
                R.layout.layout_item_file_default
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItem(position)
        if (holder is FileItemViewHolder) {
            // The holder binds with the type code it was created with, not the current item's
            // code.
            holder.bindData(data, holder.docViewType)
        }
        if (holder is ShowAllBtnViewHolder) {
            holder.bindData(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        // Placeholder and margin holders take no callbacks. Since onBindViewHolder only binds
        // FileItemViewHolder and ShowAllBtnViewHolder, they are never bound.
        val type = AbsPage.getViewType(viewType)
        if (type == 9) {
            return PlaceholderViewHolder(itemView)
        }
        if (type == 11) {
            return MarginViewHolder(itemView)
        }
        if (type == 12) {
            return ShowAllBtnViewHolder(itemView)
        }
        // Any other code, including the default layout's, gets a file item holder.
        val holder = FileItemViewHolder(itemView, type)
        holder.onItemSelected = onItemSelected
        holder.onMultiItemLongClick = onMultiItemLongClick
        holder.onItemLongClick = onItemLongClick
        return holder
    }


}
