/*
 * Shows the edit panel's list as a grid of section titles, tool-folder expand and collapse cells,
 * and app cells, each bound from an entry of mData. getItemViewType turns each entry's ViewType
 * into a layout id, judgeType maps that id back, and onCreateViewHolder inflates the layout and
 * builds the matching holder. Title rows span the whole grid row and all other cells take one
 * column. Callers assign gridLayoutManager and call updateColumItemChangeToX to fill the
 * per-column x table, and onBindViewHolder copies each cell's column x into its holder before
 * binding data.
 */
package com.oplus.smartsidebar.panelview.calvovo.editpanel

import com.coloros.smartsidebar.R

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.allpanel.LabelViewHolder
import com.oplus.smartsidebar.panelview.calvovo.allpanel.ToolFoldeCollapseViewHolder
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseAnimationViewHolder
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.utils.ResourceUtil
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The click and expand/collapse lambdas are copied into each holder when it is created, so set
 * them before the list first lays out; reassigning them later reaches only holders created
 * afterwards.
 */
class EditRecyclerAdapter(
    mData: List<TitleLabelData>,
    private val addStateProvider: IAddStateProvider
) : RecyclerView.Adapter<BaseAnimationViewHolder>() {

    companion object {
        private const val TAG = "EditRecyclerAdapter"
        private const val ITEM_HEADER = -1
    }

    // View类型判断逻辑
    private fun judgeType(viewType: Int): ViewType {
        // Inverse of getItemViewType; any layout id not listed, including the app cell layout,
        // becomes USER_APP.
        return when (viewType) {
            R.layout.coloros_ep_item_view_title_tool -> {
                ViewType.ALL_APP_TABLE_TOOL
            }

            R.layout.coloros_ep_item_view_title_app -> {
                ViewType.ALL_APP_TABLE_APP
            }

            R.layout.layout_item_edit_expand -> {
                ViewType.ALL_APP_FOLDER_EXPAND
            }

            R.layout.layout_item_edit_collapse -> {
                ViewType.ALL_APP_FOLDER_COLLASPSE
            }

            else -> {
                ViewType.USER_APP
            }
        }
    }

    //region 数据源绑定相关
    val mData = mData

    /**
     * Held weakly, and must be set before updateColumItemChangeToX or updateAnimationParams can do
     * anything; while it is null or cleared, every holder gets columnX 0.
     */
    var gridLayoutManager: WeakReference<EditLinearLayoutManager>? = null

    /**
     * Reads the default locale's direction, not the RecyclerView's own layout direction.
     */
    private fun isRtl(): Boolean {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }

    //region 点击事件 / 长按事件 / 静态工具区点位 相关
    /**
     * item点击事件
     */
    var onItemClick: (Int) -> Boolean = { true }

    /**
     * item View 长按事件
     */
    var onItemLongClick: (RecyclerView.ViewHolder) -> Boolean =
        { true }

    /**
     * 展开事件
     */
    var onExpandClick: () -> Unit = {}

    /**
     * 收起事件
     */
    var onCollapseClick: () -> Unit = {}


    /**
     * 各列x坐标数组, 10个坐标
     */
    private val mColumnX = FloatArray(10)

    // 在 onBindViewHolder 中传递更新后的布局参数
    private fun updateAnimationParams(holder: BaseAnimationViewHolder, position: Int) {
        // getSpanIndex answers through whatever spanSizeLookup this manager holds, which is the
        // one set in onAttachedToRecyclerView only if it is also the manager attached to the
        // RecyclerView.
        gridLayoutManager?.get()?.apply {
            // With 4 columns, position 5 after one full-width title is the fifth one-span cell, so
            // it gets spanIndex 0 and mColumnX[0].
            val spanIndex = spanSizeLookup.getSpanIndex(position, this.spanCount)
            val spanSize = spanSizeLookup.getSpanSize(position)

            // 根据 position 更新布局参数
            if (spanSize == 1) {
                // spanIndex 列下标
                holder.columnX = mColumnX[spanIndex].toInt()
            } else {
                // 跨越多列，不选择compensation补偿
                holder.columnX = 0
            }
        } ?: run {
            // With no layout manager the stored columnX is reset, so a recycled holder never keeps
            // a stale offset.
            holder.columnX = 0
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "updateAnimationParams holder.columnX: ${(holder.columnX)} position: $position ")
        }
    }
    //endregion

    //region Adapter自有方法
    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemId(position: Int): Long {
        // Id is derived from the label text, so two entries with equal text share an id.
        return mData[position].text.hashCode().toLong()
    }

    /**
     * 返回子View布局Id
     */
    override fun getItemViewType(position: Int): Int {
        // The layout resource id doubles as the view type, which lets onCreateViewHolder inflate
        // it directly.
        return when (mData[position].viewType) {
            ViewType.ALL_APP_TABLE_TOOL -> {
                R.layout.coloros_ep_item_view_title_tool
            }

            ViewType.ALL_APP_TABLE_APP -> {
                R.layout.coloros_ep_item_view_title_app
            }

            ViewType.ALL_APP_FOLDER_EXPAND -> {
                R.layout.layout_item_edit_expand
            }

            ViewType.ALL_APP_FOLDER_COLLASPSE -> {
                R.layout.layout_item_edit_collapse
            }

            else -> {
                R.layout.layout_item_app_edit
            }
        }
    }

    /**
     * Only a GridLayoutManager gets the span rule; any other layout manager keeps its default
     * spans.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // 应用项占一列，其余项占满整行
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Expand, collapse and app cells take one column; both title types fill the row.
                override fun getSpanSize(position: Int): Int {
                    val itemViewType = getItemViewType(position)
                    return when (itemViewType) {
                        R.layout.layout_item_edit_expand,
                        R.layout.layout_item_edit_collapse,
                        R.layout.layout_item_app_edit -> {
                            1
                        }
                        else -> {
                            layoutManager.spanCount
                        }
                    }
                }
            }
        }
    }
    //endregion

    //region 列坐标相关

    /**
     * 根据列表宽度重新计算各列x坐标
     */
    fun updateColumItemChangeToX(animate: Boolean, shrink: Boolean, totalWidth: Int) {
        // Without the manager the table keeps its previous values.
        val layoutManager = gridLayoutManager?.get() ?: return

        // The table is sized from this span count, so it must match the grid that later binds the
        // cells.
        val columnCount = layoutManager.spanCount

        // 面板两种宽度之差
        val editPanelWidthChange = (MainPanelSizeHelper.getUserPanelWidth(true) -
                MainPanelSizeHelper.getUserPanelWidth(false))

        // 动画状态下要修改listWidth的值
        val listWidth = totalWidth -
                ResourceUtil.getDimensionInt(R.dimen.edit_panel_list_margin_horizontal) +
                (if (shrink) -editPanelWidthChange else editPanelWidthChange)

        // 动态计算每个items之间距离
        val itemWidth = ResourceUtil.getDimensionInt(R.dimen.edit_panel_item_width)
        // Integer math: listWidth 500, itemWidth 80 and 5 columns give totalGap 100 and gapWidth
        // 20, with any remainder truncated.
        val totalGap = listWidth - (itemWidth * columnCount)
        val gapWidth = totalGap / columnCount

        if (DebugLog.isDebuggable()) {
            DebugLog.d(
                TAG, """
            |Column Calculation:
            |  columnCount: $columnCount
            |  editPanelWidthChange: $editPanelWidthChange
            |  listWidth: $listWidth
            |  itemWidth: $itemWidth
            |  totalGap: $totalGap
            |  gapWidth: $gapWidth
            """.trimMargin()
            )
        }

        // 清空x坐标数组
        mColumnX.fill(0f)
        // 更新列坐标
        for (i in 0..<columnCount) {
            // With the numbers above, LTR gives 0, 100, 200, 300, 400, while RTL gives 420 for
            // column 0 down to 20 for column 4, so RTL is mirrored and shifted by one gap.
            mColumnX[i] = if (isRtl()) {
                // RTL模式：从右侧开始计算位置
                (gapWidth + (itemWidth + gapWidth) * (columnCount - 1 - i)).toFloat()
            } else {
                // LTR模式：从左侧开始计算位置
                (0 + (i * (itemWidth + gapWidth))).toFloat()
            }
        }

        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "updateColumItemChangeToX mColumnX: ${mColumnX.contentToString()}")
        }
    }
    //endregion

    // region 点位相关
    override fun onBindViewHolder(holder: BaseAnimationViewHolder, position: Int) {
        // columnX is refreshed even for animating holders, so an ongoing animation reads the
        // latest column offset.
        updateAnimationParams(holder, position)
        // 动画绘制时，不更新item处理，以不干扰动画进行
        if (holder.activeAnimations.get() > 0) {
            // Skipping the bind leaves the holder's old content in place until a later bind after
            // its animations end.
            return
        }

        // Title holders match none of these branches and receive no data here.
        if (holder is EditPanelToolFolderExpandViewHolder) {
            holder.bindToolFolderData()
        } else if (holder is ToolFoldeCollapseViewHolder) {
            holder.bindData()
        } else if (holder is EditViewHolder) {
            // A non-AppLabelData entry still triggers the isAdded query with the fallback key, but
            // the holder is not bound.
            val data = mData[position] as? AppLabelData

            // 查询该应用是否已添加
            val isAppAdded = addStateProvider.isAdded(data?.key ?: "")

            data?.let { holder.bind(it, isAppAdded) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAnimationViewHolder {
        val mViewType = judgeType(viewType)
        // Inflates with the application context rather than the parent's context.
        val view =
            LayoutInflater.from(App.sContext).inflate(viewType, parent, false)
        // Both title view types share LabelViewHolder and are told apart by the ViewType passed
        // in.
        return when (mViewType) {
            ViewType.ALL_APP_TABLE_TOOL -> {
                LabelViewHolder(view, mViewType)
            }

            ViewType.ALL_APP_TABLE_APP -> {
                LabelViewHolder(view, mViewType)
            }

            ViewType.ALL_APP_FOLDER_EXPAND -> {
                // Gives the holder the adapter's current onExpandClick lambda.
                EditPanelToolFolderExpandViewHolder(view, mViewType)
                    .apply { onExpandClick = this@EditRecyclerAdapter.onExpandClick }
            }

            ViewType.ALL_APP_FOLDER_COLLASPSE -> {
                ToolFoldeCollapseViewHolder(view, mViewType)
                    .apply { onCollapseClick = this@EditRecyclerAdapter.onCollapseClick }
            }

            else -> {
                // Only onItemClick is passed on; onItemLongClick is not handed to holders here.
                EditViewHolder(view, mViewType).apply { onItemClick = this@EditRecyclerAdapter.onItemClick }
            }
        }
    }
    //endregion
}
