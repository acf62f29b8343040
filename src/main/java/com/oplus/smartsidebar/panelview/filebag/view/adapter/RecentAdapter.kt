/*
 * Adapter for the recent files list. Like the file bag adapter, it uses layout resource IDs as
 * view types and maps them back with AbsPage.getViewType to choose the holder. It has
 * recent-specific file, image and video layouts and no margin type, so code 11 falls through to
 * the default layout. Only RecentFileItemViewHolder receives the selection and long-click
 * callbacks, and they are copied when each holder is created.
 */
package com.oplus.smartsidebar.panelview.filebag.view.adapter

import com.coloros.smartsidebar.R

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oplus.smartsidebar.panelview.filebag.view.page.AbsPage
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.RecentFileItemViewHolder
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.ShowAllBtnViewHolder

class RecentAdapter : AbsItemAdapter() {
    class RecentPlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)//占位符

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).viewType) {
            1 -> {
                R.layout.layout_item_recent_file
            }
            2 -> {
                R.layout.layout_item_recent_image
            }
            3 -> {
                R.layout.layout_item_recent_video
            }
            12 -> {
                R.layout.layout_item_show_all_btn
            }
            else -> {
                // Every unlisted code, including 9 and 11, uses the recent default layout.
                R.layout.layout_item_recent_default
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItem(position)
        if (holder is RecentFileItemViewHolder) {
            // Binds with the type code fixed when the holder was created.
            holder.bindData(data, holder.docViewType)
        }
        if (holder is ShowAllBtnViewHolder) {
            holder.bindData(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        val type = AbsPage.getViewType(viewType)
        // The placeholder holder takes no callbacks and is never bound by onBindViewHolder.
        if (type == 9) {
            return RecentPlaceholderViewHolder(itemView)
        }
        if (type == 12) {
            return ShowAllBtnViewHolder(itemView)
        }
        // Every other code, including the default layout's, gets a recent file item holder.
        val holder = RecentFileItemViewHolder(itemView, type)
        holder.onItemSelected = onItemSelected
        holder.onMultiItemLongClick = onMultiItemLongClick
        holder.onItemLongClick = onItemLongClick
        return holder
    }

}
