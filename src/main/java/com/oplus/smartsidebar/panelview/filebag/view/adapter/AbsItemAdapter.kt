/*
 * Base list adapter shared by the file bag and recent adapters. It diffs ViewData lists and holds
 * the selection and long-press callbacks that subclasses pass to each file item holder as they
 * create it.
 */
package com.oplus.smartsidebar.panelview.filebag.view.adapter

import android.graphics.PointF
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.panelview.model.FileViewData
import app.panelview.model.ViewData

abstract class AbsItemAdapter : ListAdapter<ViewData, RecyclerView.ViewHolder>(ITEM_DIFF_CALLBACK) {

    companion object {
        val ITEM_DIFF_CALLBACK = object : DiffUtil.ItemCallback<ViewData>() {

            // 判断是否是同一个item
            override fun areItemsTheSame(oldItem: ViewData, newItem: ViewData): Boolean =
                if (oldItem is FileViewData && newItem is FileViewData) {
                    // Only two FileViewData items with equal fileBean count as the same item. Any
                    // other pair never matches, so DiffUtil treats it as a removal and an
                    // insertion rather than a change.
                    oldItem.fileBean == newItem.fileBean
                } else {
                    false
                }

            // 当是同一个item时，再判断内容是否发生了变化
            override fun areContentsTheSame(oldItem: ViewData, newItem: ViewData): Boolean =
                oldItem == newItem

        }
    }

    /**
     * Defaults are no-ops. Subclasses copy these into holders in onCreateViewHolder, so a value
     * assigned later only reaches holders created after that.
     */
    var onItemSelected: (Int, Boolean) -> Unit = { _, _ -> }

    var onMultiItemLongClick: (View, Int, PointF) -> Unit = { _, _, _ -> }

    var onItemLongClick: (View, Int, PointF) -> Unit = { _, _, _ -> }
}
