/*
 * Feeds a two-level RecyclerView with groups of ViewData, where each group becomes a single row,
 * an expandable stack of items or a cloud-tips header row. setAdapterData is the entry point. In
 * second-list mode it closes each multi-item group with a divider or blank row, then rebuilds
 * mAllData, mGroupData and mShowData in one pass; otherwise it replaces only mShowData. The base
 * adapter then asks for group and child types, which the when-tables here turn into layouts and
 * view holders, and binding reads the same lists by group index. Item types 1 to 5 shift to 21 to
 * 25 as children and back again when the child holder is built, while stacked groups use 14 to 17.
 */
package com.oplus.smartsidebar.panelview.privivex.view.adapter

import com.coloros.smartsidebar.R

import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.panelview.model.ViewData
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudtips.CloudTipsViewHeader
import com.oplus.smartsidebar.panelview.privivex.controller.PriviVexController
import com.oplus.smartsidebar.panelview.privivex.view.custom.SecondaryRecyclerView
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferData
import com.oplus.smartsidebar.panelview.privivex.view.data.PriviVexGroupData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferGroupBottomEmptyData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferGroupBottomLineData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferGroupHeaderData
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.PriviVexGroupViewHolder
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.PriviVexSingleItemViewHolder
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.utils.PriviVexGroupAnimationUtils
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.ActivityHelper
import kotlin.math.max

class PriviVexAdapter : SecondaryRecyclerView.Adapter() {

    /**
     * The click and long-click callbacks are copied into each holder when onCreateChildView or
     * onCreateGroupView builds it, so reassigning one later reaches only holders created
     * afterwards; the expand and group-child callbacks go to stacked group holders only.
     */
    var closePanelCallback: (isTouchInSideBar: Boolean) -> Unit = { _-> }
    var onItemSelected: (position: Int, isQuickSend: Boolean) -> Unit = { _,_-> }
    var onGroupSelected: (position: Int, isQuickSend: Boolean) -> Unit = { _,_-> }
    var onItemLongClick: (recyclerView: View, position: Int, touchPoint: PointF) -> Unit = { _, _, _->}
    var onMultiItemLongClick: (recyclerView: View, position: Int, touchPoint: PointF) -> Unit = { _, _, _->}
    var onExpandOrCollapseGroupCallBack: (isExpand: Boolean, groupPosition: Int) -> Unit = { _, _-> }
    /**
     * Invoked at the end of initData, once all three lists hold the new data.
     */
    var onUpdateListDataCallBack:()->Unit = { }
    var onGroupChildSingClick: (child: View, offset: Int) -> Unit = { _, _ -> }

    /**
     * One copy per non-empty group, taken before fetchGroupData drops a stacked group's lead item;
     * rebuilt only in second-list mode.
     */
    private val mAllData = ArrayList<MutableList<ViewData>>()
    /**
     * The rows the base adapter lists; every group and child position in this class indexes into
     * this list.
     */
    private val mShowData = ArrayList<MutableList<ViewData>>()
    /**
     * One summary per group: header groups are pushed to the front, TransferData groups are
     * appended in order.
     */
    private val mGroupData = ArrayList<PriviVexGroupData>()
    /**
     * Holds at most one view, under TYPE_HEADER_CLOUD.
     */
    private val mSingHeader = HashMap<Int, View>()

    private val priviVexItemTopPadding =
        ResourceUtil.getDimensionInt(R.dimen.transfer_dock_item_top_padding)
    private val priviVexStackViewShadowPadding =
        ResourceUtil.getDimensionInt(R.dimen.transfer_dock_stack_view_shadow_padding)
    /**
     * Passed unchanged to every stacked group holder in onBindGroupView; this class does not touch
     * its entries.
     */
    var isGroupExpand = ArrayList<Boolean>()

    companion object {
        private const val TAG = "PriviVexAdapter"
        const val TYPE_HEADER_CLOUD = -1
        const val MAX_GROUP_CHILD_COUNT_LAYER = 3
        const val MIN_GROUP_CHILD_COUNT = 2 //分组最少要有2个
    }

    fun getAllData(): ArrayList<MutableList<ViewData>> {
        return mAllData
    }

    /**
     * Flattens mAllData in group order, so unlike the shown list it still includes each stacked
     * group's lead item.
     */
    fun getAllDataForOneDimList():ArrayList<ViewData>{
        val dataList = ArrayList<ViewData>()
        mAllData.forEach { sub->
            sub.forEach { data->
                dataList.add(data)
            }
        }
        return dataList
    }

    /**
     * Flattens mShowData in group order, including any divider and blank rows appended to groups.
     */
    fun getAllShowDataForOneDimList():ArrayList<ViewData>{
        val dataList = ArrayList<ViewData>()
        mShowData.forEach { sub->
            sub.forEach { data->
                dataList.add(data)
            }
        }
        return dataList
    }
    /**
     * Example: a child with view type 2 gets child type 22, giving it a holder pool apart from
     * standalone rows; types outside 1 to 5, such as divider 10 and blank 9, pass through
     * unchanged.
     */
    override fun getChildType(groupPosition: Int, childPosition: Int): Int {
        // 单条目类型映射为对应的分组子条目类型
        return when(mShowData[groupPosition][childPosition].viewType) {
            1 -> {
                21
            }
            2 -> {
                22
            }
            3 -> {
                23
            }
            4 -> {
                24
            }
            5 -> {
                25
            }
            else -> {
                mShowData[groupPosition][childPosition].viewType
            }
        }
    }

    /**
     * Inverse of getChildType, so a child holder receives the same document type 1 to 5 as a
     * standalone row would.
     */
    private fun getChildTypeToGroupType(type:Int):Int{
        return when(type){
            21 -> {
                1
            }
            22 -> {
                2
            }
            23 -> {
                3
            }
            24 -> {
                4
            }
            25 -> {
                5
            }
            else -> type
        }
    }
    override fun getChildrenCount(groupPosition: Int): Int {
        return mShowData[groupPosition].size
    }

    /**
     * Returns null instead of throwing when either index is out of range.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): ViewData? {
        return if (groupPosition in mShowData.indices && childPosition in mShowData[groupPosition].indices) {
            mShowData[groupPosition][childPosition]
        } else {
            null
        }
    }

    /**
     * Reads the group's first row, so the group must not be empty.
     */
    override fun getGroup(groupPosition: Int): ViewData {
        return mShowData[groupPosition][0]
    }

    override fun getGroupCount(): Int {
        return mShowData.size
    }

    fun getGroupData(): ArrayList<PriviVexGroupData> {
        return mGroupData
    }
    /**
     * A group with more than one shown row takes its stacked type from mGroupData at the same
     * index; a one-row group uses its item's own type, e.g. 3 stays 3.
     */
    override fun getGroupType(groupPosition: Int): Int {
        return if (mShowData[groupPosition].size > 1) {
            fetchGroupType(mGroupData, groupPosition)
        } else {
            mShowData[groupPosition][0].viewType
        }
    }

    override fun getGroupTypeCount(): Int {
        return 0
    }

    fun getShowData(): ArrayList<MutableList<ViewData>> {
        return mShowData
    }

    /**
     * Only single-item holders are bound here; divider and blank holders get no data.
     */
    override fun onBindChildView(
        groupPosition: Int, childPosition: Int,
        isLastChild: Boolean, holder: RecyclerView.ViewHolder) {
        if (holder is PriviVexSingleItemViewHolder) {
            val gData = mGroupData[groupPosition]
            val data = mShowData[groupPosition][childPosition]
            val singleItemTopPadding =
                if (childPosition == 0) {
                    // The first child sits under the stack shadow, so it loses one shadow padding
                    // when totalCount is 2 and two otherwise, clamped at 0; with top padding 12
                    // and shadow 4 that gives 8 or 4.
                    max(0,priviVexItemTopPadding - if (gData.totalCount == 2) {
                        priviVexStackViewShadowPadding
                    } else {
                        priviVexStackViewShadowPadding * 2
                    })
                } else {
                    priviVexItemTopPadding
                }
            // Padding is set on every bind because a recycled holder may move between first and
            // later child positions.
            holder.itemView.setPadding(
                holder.itemView.paddingLeft, singleItemTopPadding,
                holder.itemView.paddingRight, holder.itemView.paddingBottom
            )
            holder.bindData(data, holder.docViewType)
        }
    }

    /**
     * Dispatches on the holder class that onCreateGroupView produced for the type.
     */
    override fun onBindGroupView(groupPosition: Int, isExpanded: Boolean, holder: RecyclerView.ViewHolder) {
        if (holder is PriviVexSingleItemViewHolder) {
            if (groupPosition in mShowData.indices) {
                val data = mShowData[groupPosition][0]
                holder.bindData(data, holder.docViewType)
            }
        } else if (holder is PriviVexGroupViewHolder) {
            if (groupPosition in mGroupData.indices) {
                val gData = mGroupData[groupPosition]
                // The animating flag is true only for the group whose position
                // PriviVexGroupAnimationUtils reports as animating.
                holder.bindData(
                    gData,
                    gData.groupChild,
                    isExpanded,
                    PriviVexGroupAnimationUtils.groupPositionAnimating == groupPosition,
                    groupPosition,
                    mGroupData,
                    isGroupExpand
                )
            }
        } else if (holder is CloudTipsViewHolder) {
            val groupData = mShowData[groupPosition][0]
            // 这里只区分云拖拽tips
            if (groupData is TransferGroupHeaderData) {
                if (holder.itemView is FrameLayout) {
                    // 云贴士
                    val container = holder.itemView as FrameLayout
                    // A View can have only one parent, so the shared header is removed from any
                    // earlier container before being added here; Android's addView throws
                    // otherwise.
                    val headerLayout = mSingHeader[TYPE_HEADER_CLOUD]
                    headerLayout?.let { layout ->
                        val parent = layout.parent
                        parent?.let {
                            (it as? ViewGroup)?.removeView(layout)
                        }
                    }
                    headerLayout?.let {
                        // Clearing first keeps the container holding nothing but the header.
                        container.removeAllViews()
                        container.addView(headerLayout)

                        (it as? CloudTipsViewHeader)?.checkIconVisible()
                    }
                }
            }
        }
    }
    /**
     * Turns a group's item type into its stacked type: 1 to 17, 2 to 14, 3 to 15, 4 to 16; other
     * types pass through, and an index outside mGroupData falls back to 17.
     */
    private fun fetchGroupType(data: ArrayList<PriviVexGroupData>, groupPosition: Int): Int {
        var type = 17
        if (groupPosition in data.indices) {
            type = when (data[groupPosition].viewType) {
                1 -> {
                    17
                }
                2 -> {
                    14
                }
                3 -> {
                    15
                }
                4 -> {
                    16
                }
                else -> {
                    data[groupPosition].viewType
                }
            }
        }
        return type
    }

    /**
     * Covers the child types from getChildType plus divider 10, blank 9 and cloud tips 13; any
     * other type gets the bottom-tip layout.
     */
    private fun getGroupChildLayoutByType(type: Int): Int {
        return when (type) {
            10 -> {
                R.layout.layout_item_transfer_divider
            }
            9 -> {
                R.layout.layout_item_transfer_bottom_tip
            }
            21 -> {
                R.layout.layout_item_transfer_file
            }
            22 -> {
                R.layout.layout_item_transfer_image
            }
            23 -> {
                R.layout.layout_item_transfer_video
            }
            24 -> {
                R.layout.layout_item_transfer_text
            }
            25 -> {
                R.layout.layout_item_transfer_deep_link
            }
            13 -> {
                R.layout.item_layout_cloud_tips_headler
            }
            else -> {
                R.layout.layout_item_transfer_bottom_tip
            }
        }
    }

    /**
     * Covers standalone types 1 to 5, stacked types 14 to 17 and types 9, 10 and 13; unknown types
     * get the bottom-tip layout.
     */
    private fun getGroupLayoutByType(type: Int): Int {
        return when (type) {
            1 -> {
                R.layout.layout_item_transfer_file
            }
            2 -> {
                R.layout.layout_item_transfer_image
            }

            3 -> {
                R.layout.layout_item_transfer_video
            }

            4 -> {
                R.layout.layout_item_transfer_text
            }
            5 -> {
                R.layout.layout_item_transfer_deep_link
            }
            17 -> {
                R.layout.layout_item_transfer_group_file
            }
            14 -> {
                R.layout.layout_item_transfer_group_image
            }

            15 -> {
                R.layout.layout_item_transfer_group_video
            }

            16 -> {
                R.layout.layout_item_transfer_group_text
            }
            9 -> {
                R.layout.layout_item_transfer_bottom_tip
            }
            10 -> {
                R.layout.layout_item_transfer_divider
            }
            13 -> {
                R.layout.item_layout_cloud_tips_headler
            }
            else -> {
                R.layout.layout_item_transfer_bottom_tip
            }
        }
    }

    override fun onCreateChildView(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        // Type 9 and unknown types share the bottom-tip layout, so an unknown type becomes a
        // single-item holder built on that layout.
        val childLayout = getGroupChildLayoutByType(type)
        val root = LayoutInflater.from(parent.context).inflate(childLayout, parent, false)

        ActivityHelper.configureView(root, false)
        return when (type) {
            9 -> {
                EmptyViewHolder(root)
            }
            10 -> {
                DividerViewHolder(root)
            }
            else -> {
                // Child types 21 to 25 become 1 to 5 here, so the holder's docViewType matches the
                // one a standalone row of the same item would have.
                val docType = getChildTypeToGroupType(type)
                val holder = PriviVexSingleItemViewHolder(root, docType)
                holder.onItemSelected = onItemSelected
                holder.onMultiItemLongClick = onMultiItemLongClick
                holder.onItemLongClick = onItemLongClick
                holder.closePanelCallback = closePanelCallback
                holder
            }
        }
    }

    /**
     * Group types come from getGroupType, so stacked types 14 to 17 get a group holder and
     * anything unmatched a single-item holder.
     */
    override fun onCreateGroupView(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val childLayout = getGroupLayoutByType(type)
        val root = LayoutInflater.from(parent.context).inflate(childLayout, parent, false)
        ActivityHelper.configureView(root, false)
        return when (type) {
            17,
            14,
            15,
            16 -> {
                val holder = PriviVexGroupViewHolder(root,type)
                holder.onGroupSelected = onGroupSelected
                holder.onItemSelected = onItemSelected
                holder.onMultiItemLongClick = onMultiItemLongClick
                holder.onItemLongClick = onItemLongClick
                holder.onExpandOrCollapseGroupCallBack = onExpandOrCollapseGroupCallBack
                holder.onGroupChildSingClick = onGroupChildSingClick
                return holder
            }
            13 -> {
                // 云拖拽 开始
                val container = FrameLayout(root.context)
                // The row is a bare FrameLayout that onBindGroupView later fills with the header
                // from setHeader; the minimum height keeps it at least one pixel tall while empty.
                container.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
                container.minimumHeight = 1
                return CloudTipsViewHolder(container)
                // 云拖拽 结束
            }
            else -> {
                val holder = PriviVexSingleItemViewHolder(root, type)
                holder.onItemSelected = onItemSelected
                holder.onMultiItemLongClick = onMultiItemLongClick
                holder.onItemLongClick = onItemLongClick
                holder.closePanelCallback = closePanelCallback
                holder
            }
        }
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class CloudTipsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        /**
         * Only stacked group holders get a recycle hook; other holders are left as they are.
         */
        if (viewHolder is PriviVexGroupViewHolder) {
            viewHolder.onViewRecycled()
        }
    }
    /*
    1、可展开的分组必须开启第二列表加载
    2、必须自带底部分隔线
     */
    fun setAdapterData(data: ArrayList<MutableList<ViewData>>, notifyData: Boolean = true) {
        // In second-list mode the groups are padded and split into mAllData, mGroupData and
        // mShowData; otherwise only mShowData is replaced and the other two keep their previous
        // content.
        if (PriviVexController.isShowSecondList) {
            addGroupChildBottomLineIfNeed(data)
            initData(data, notifyData)
        } else {
            mShowData.clear()
            mShowData.addAll(data)
        }
        if (notifyData) {
            // The whole list is told, so that removed and changed rows leave it too.
            notifyDataSetChanged()
        }
    }

    /*
    如果child个数大于等于2，child都必须加底部分隔线
    如果child个数大于等于2，最后一个child不用加底部分隔线换成空白条目
     */
    private fun addGroupChildBottomLineIfNeed(data: ArrayList<MutableList<ViewData>>) {
        // Example with three groups: [[a, b], [c], [d, e]] becomes [[a, b, line], [c], [d, e,
        // empty]]; single-item groups get nothing.
        for (groupIndex in data.indices) {
            val subDataList = data[groupIndex].toMutableList()
            // Every group must be non-empty, since its last element is read before any size check.
            if (subDataList[subDataList.size - 1].viewType != 10
                && subDataList[subDataList.size - 1].viewType != 9
                && subDataList.size != 1) {
                // Groups other than the last close with a divider row; the last one closes with a
                // blank row.
                if (groupIndex != data.size - 1) {
                    subDataList.add(TransferGroupBottomLineData("line"))
                } else {
                    subDataList.add(TransferGroupBottomEmptyData("empty"))
                }
            } else if (subDataList.size != 1 && groupIndex == data.size - 1 &&
                subDataList[subDataList.size - 1].viewType == 10) {
                // A last group that already ends in a divider has it swapped for a blank row, e.g.
                // [d, e, line] becomes [d, e, empty].
                subDataList.removeAt(subDataList.size - 1)
                subDataList.add(TransferGroupBottomEmptyData("empty"))
            }
            // The copy is written back, so the caller's outer list now holds new inner lists.
            data[groupIndex] = subDataList
        }
    }

    private fun initData(data: java.util.ArrayList<MutableList<ViewData>>, notifyData: Boolean) {
        // The old size is read before clearing so the removal can be announced for the rows that
        // were there.
        val oldSize = mAllData.size
        mAllData.clear()
        mShowData.clear()
        mGroupData.clear()
        // When notifyData is true, setAdapterData follows this removal with a full
        // notifyDataSetChanged once the rebuild is done.
        if (notifyData && oldSize > 0) {
            notifyItemRangeRemoved(0, oldSize)
        }

        //1、获取分组数据
        fetchAllAndGroupData(data)

        //2、设置可展示的数据
        mShowData.addAll(data)

        onUpdateListDataCallBack()
    }


    /**
     * Must run before mShowData is filled, because fetchGroupData may replace data[i] with the
     * list minus its lead item. Empty groups are skipped, so they add nothing to mAllData or
     * mGroupData.
     */
    private fun fetchAllAndGroupData(data: java.util.ArrayList<MutableList<ViewData>>) {
        for (i in data.indices) {
            val list = data[i].toMutableList()
            if (list.isNotEmpty()) {
                val allDataList = ArrayList<ViewData>()
                for (child in list) {
                    allDataList.add(child)
                }
                mAllData.add(allDataList)

                // 获取卡片状态，用来设置分组任务条目的状态
                val status = fetchFileStatus(list)
                // 开始获取分组数据
                fetchGroupData(data, i, list, status)
            }
        }
    }

    /**
     * Starts from the lead item's status when it is TransferData, then takes the first
     * TransferData that is not saving, using 4 when its status is null; if every one is saving,
     * the lead status stays, possibly null.
     */
    private fun fetchFileStatus(list: MutableList<ViewData>): Int? {
        val type = list[0]
        var status: Int?=null
        if (type is TransferData) {
            status = type.fileInfo?.status
        }
        for (child in list) {
            if (child is TransferData) {
                if (!child.isSaving()) {
                    status = child.fileInfo.status ?: 4
                    break
                } else {
                    continue
                }
            }
        }
        return status
    }

    /**
     * Groups led by a header or a TransferData each add one PriviVexGroupData; a group led by
     * anything else adds none.
     */
    private fun fetchGroupData(
        data: java.util.ArrayList<MutableList<ViewData>>,
        i: Int,
        list: MutableList<ViewData>,
        status: Int?
    ) {
        if (list.isNotEmpty()) {
            if (list[0] is TransferGroupHeaderData) {
                val groupHeaderData = list[0] as? TransferGroupHeaderData
                groupHeaderData?.let {
                    val tDockData = PriviVexGroupData(it)
                    // Header groups go to index 0, shifting every earlier summary back by one.
                    mGroupData.add(0, tDockData)
                }
            } else if (list[0] is TransferData) {
                val dock = list[0] as TransferData
                val tDockData = PriviVexGroupData(dock)
                // Example: [lead, b, line] gives totalCount 2 and data[i] becomes [b, line], so
                // the lead item shows only through the group summary; a one-item group keeps its
                // item.
                if (list.size > 1) {
                    tDockData.totalCount = list.size - 1
                    list.removeAt(0)
                    data[i] = list
                }
                // With no status found, the summary falls back to 4.
                tDockData.status = status ?: 4
                mGroupData.add(tDockData)
            }
        }
    }

    /**
     * 设置顶部headerlayout
     */
    fun setHeader(headerView: View?) {
        // Only a FrameLayout is kept; any other view or null leaves the map empty, and the cloud
        // tips row then keeps whatever its container already shows.
        mSingHeader.clear()
        if (headerView != null && headerView is FrameLayout) {
            mSingHeader[TYPE_HEADER_CLOUD] = headerView
        }
        DebugLog.i(TAG,"set Header $headerView")
    }
}
