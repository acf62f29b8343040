/*
 * Backs the all-apps grid. Each TitleLabelData entry's viewType picks a layout resource id, which
 * also serves as the RecyclerView view type; onCreateViewHolder inflates that id and maps it back
 * to a ViewType with judgeType to choose the holder. Title rows get LabelViewHolder, the folder
 * expand and collapse tiles get their own holders, and every other entry becomes an
 * AllAppViewHolder. The click callbacks are copied into each holder when it is created, so a later
 * reassignment reaches only holders created after it.
 */
package com.oplus.smartsidebar.panelview.calvovo.allpanel

import com.coloros.smartsidebar.R

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseAllAppViewHolder

class AllAppRecyclerAdapter(val mData: List<TitleLabelData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClick: (Int) -> Unit = {}
    var onItemLongClick: (RecyclerView.ViewHolder) -> Boolean = { true }
    var onExpandClick: () -> Unit = {}
    var onCollapseClick: () -> Unit = {}

    companion object {
        private const val ITEM_HEADER = -1
    }

    override fun getItemCount() = mData.size

    /**
     * The id is the label text's hashCode, so rows with equal text share an id.
     */
    override fun getItemId(position: Int): Long = mData[position].text.hashCode().toLong()

    /**
     * Returns a layout id rather than a small constant. judgeType must stay its exact inverse, or
     * onCreateViewHolder picks the wrong holder.
     */
    override fun getItemViewType(position: Int) =
        when (mData[position].viewType) {
            ViewType.ALL_APP_TABLE_TOOL -> R.layout.coloros_ep_item_view_title_tool
            ViewType.ALL_APP_TABLE_APP -> R.layout.coloros_ep_item_view_title_app
            ViewType.ALL_APP_FOLDER_EXPAND -> R.layout.layout_item_all_expand
            ViewType.ALL_APP_FOLDER_COLLASPSE -> R.layout.layout_item_all_collapse
            else -> R.layout.layout_item_app_all
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // attaches. With any other manager, or none, spans are left unchanged.
        recyclerView.layoutManager?.let { layoutManager ->
            if (layoutManager !is GridLayoutManager) return@let
            // App items and folder toggles take one cell; titles span the whole row
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val itemType = getItemViewType(position)
                    return when (itemType) {
                        R.layout.layout_item_app_all,
                        R.layout.layout_item_all_expand,
                        R.layout.layout_item_all_collapse -> 1
                        else -> layoutManager.spanCount
                    }
                }
            }
        }
    }

    /**
     * Each bind call returns Unit, so the elvis chain stops at the first matching holder.
     * LabelViewHolder rows are never bound, and an app holder whose entry is not AppLabelData is
     * left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? AllAppToolFolderExpandViewHolder)?.bindToolFolderData()
            ?: (holder as? ToolFoldeCollapseViewHolder)?.bindData()
            ?: (holder as? AllAppViewHolder)?.bind(mData[position] as? AppLabelData ?: return)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewTypeEnum = viewType.judgeType()
        // Inflated with App.sContext instead of the parent's context; attachToRoot is false
        // because RecyclerView attaches the view itself.
        val itemView = LayoutInflater.from(App.sContext)
            .inflate(viewType, parent, false)

        return when (viewTypeEnum) {
            ViewType.ALL_APP_TABLE_TOOL,
            ViewType.ALL_APP_TABLE_APP -> LabelViewHolder(itemView, viewTypeEnum)
            ViewType.ALL_APP_FOLDER_EXPAND -> AllAppToolFolderExpandViewHolder(
                itemView,
                viewTypeEnum
            ).apply {
                onExpandClick = this@AllAppRecyclerAdapter.onExpandClick
            }
            ViewType.ALL_APP_FOLDER_COLLASPSE -> ToolFoldeCollapseViewHolder(
                itemView,
                viewTypeEnum
            ).apply {
                onCollapseClick = this@AllAppRecyclerAdapter.onCollapseClick
            }
            else -> AllAppViewHolder(itemView, viewTypeEnum).apply {
                onItemClick = this@AllAppRecyclerAdapter.onItemClick
                onItemLongClick = this@AllAppRecyclerAdapter.onItemLongClick
            }
        }
    }

    /**
     * For example, R.layout.layout_item_app_all, or any id not listed here, falls to USER_APP and
     * so produces an AllAppViewHolder.
     */
    private fun Int.judgeType() = when (this) {
        R.layout.coloros_ep_item_view_title_tool -> ViewType.ALL_APP_TABLE_TOOL
        R.layout.coloros_ep_item_view_title_app -> ViewType.ALL_APP_TABLE_APP
        R.layout.layout_item_all_expand -> ViewType.ALL_APP_FOLDER_EXPAND
        R.layout.layout_item_all_collapse -> ViewType.ALL_APP_FOLDER_COLLASPSE
        else -> ViewType.USER_APP
    }
}
