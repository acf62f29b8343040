package com.oplus.smartsidebar.panelview.privivex.view.operation

import app.panelview.model.ViewData
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.view.data.PriviVexGroupData

/**
 * Used to process the corresponding relation between the list and the list data.
 * */
interface PriviVexItemPositionOperation {

    /**
     * Each list is indexed by group; the expand status needs an entry for every group index used.
     */
    val showAdapterData: ArrayList<MutableList<ViewData>>
    val allAdapterData: ArrayList<MutableList<ViewData>>
    val groupData: ArrayList<PriviVexGroupData>
    val groupExpandStatus: ArrayList<Boolean>

    /**
     * Find the position of the item in the list, a collapsed group takes a single row
     * */
    fun itemPositionInAdapter(item: ViewData): Int {
        val allAdapterData = allAdapterData
        // The loop does not break, so if the item appears twice the last match wins.
        var groupIndex = -1
        var childIndex = -1
        for (i in 0 until allAdapterData.size) {
            for (j in 0 until allAdapterData[i].size) {
                if (item == allAdapterData[i][j]) {
                    groupIndex = i
                    childIndex = j
                }
            }
        }
        if (groupIndex == -1) {
            return -1
        }
        val itemDataList = showAdapterData
        val itemExpandList = groupExpandStatus
        if (groupIndex == 0) {
            return if (itemExpandList[0]) 1 + childIndex else 0
        }
        // Each earlier group adds one row when collapsed, or a header plus its shown items when
        // expanded; groups [collapsed, expanded with 3] put group 2 at row 1 + 4 = 5.
        var position = 0
        for (i in 0 until groupIndex) {
            val childCount = if (itemExpandList[i]) {
                //add head view
                1 + itemDataList[i].size
            } else {
                1
            }
            position += childCount
        }
        // In a collapsed group every item maps to the group's single row.
        return if (itemExpandList[groupIndex]) position + 1 + childIndex else position
    }

    /**
     * Load the key value to a position in the list according to the data key value
     * */
    fun loadItemPosition(parentPosition: Int, childPosition: Int): Int {
        var position = 0
        val itemDataList = showAdapterData
        val itemExpandList = groupExpandStatus
        for (i in 0 until parentPosition) {
            val childCount = if (itemExpandList[i]) {
                //add head view
                1 + itemDataList[i].size
            } else {
                1
            }
            position += childCount
        }
        // childPosition is added unchanged, so after one expanded group of 2, parent 1 child 0
        // gives row 3.
        position += childPosition

        return position
    }


    /**
     * Loads the key value of the item in the list to the position of the data
     * */
    fun loadItemToAdapterPosition(position: Int): ItemInfo {
        //The key value of the position in the actual data source is accurately loaded according to the key value in the list
        val itemInfo = ItemInfo()
        // Both maps must hold the row; otherwise the row is returned as its own position with
        // UN_KNOW_LOCATION.
        if (relatePositionMap[position] != null && relateTypeMap[position] != null) {
            itemInfo.adaptionPosition = relatePositionMap[position]!!
            itemInfo.type = relateTypeMap[position]!!
            itemInfo.itemPosition = position
        } else {
            DebugLog.d(TAG, "position load fail")
            itemInfo.adaptionPosition = position
            itemInfo.type = PriviVexItemPositionOperation.UN_KNOW_LOCATION
            itemInfo.itemPosition = position
        }
        return itemInfo
    }

    /**
     * Load the position in the list to the key value in the data source
     */
    fun loadItemPositionToGroupPosition(position: Int): Int {
        //Loads the Key value in the list to the Key value in the data source
        var adapterPosition = 0
        // Counts header and single-item rows in the map's iteration order until position is
        // reached, including that row.
        for (i in relateTypeMap.keys) {
            if (relateTypeMap[i] == PriviVexItemPositionOperation.GROUP_VIEW_LOCATION
                || relateTypeMap[i] == PriviVexItemPositionOperation.SING_ITEM_VIEW_LOCATION) {
                adapterPosition++
            }
            if (i == position)
                break
        }
        // Turns the count into a zero-based group index; rows before any header give 0.
        adapterPosition--
        if (adapterPosition < 0) {
            adapterPosition = 0
        }
        return adapterPosition
    }

    /**
     * Find the position of the data in the list
     * */
    fun loadValueToItemPosition(value: ViewData): Int {
        // count is a flat index over all shown items; the first row whose stored adapter position
        // equals it is returned.
        var count = 0
        val showAdapterDataList = showAdapterData
        for (list in showAdapterDataList) {
            for (item in list) {
                if (item == value) {
                    for (entry in relatePositionMap.entries) {
                        if (count == entry.value) {
                            DebugLog.d(TAG, "loadValueToItemPosition showAdapterDataList index ${entry.key}")
                            return entry.key
                        }
                    }
                }
                count++
            }
        }

        // Second pass: the nth header or single-item row is paired with the nth group, matched on
        // its child.
        count = 0
        val groupDataList = groupData
        for (key in relateTypeMap.keys) {
            if (relateTypeMap[key] == PriviVexItemPositionOperation.GROUP_VIEW_LOCATION
                || relateTypeMap[key] == PriviVexItemPositionOperation.SING_ITEM_VIEW_LOCATION
            ) {
                if (count < groupDataList.size && groupDataList[count].groupChild == value) {
                    DebugLog.d(TAG, "loadValueToItemPosition groupDataList index ${key}")
                    return key
                } else {
                    count++
                }
            }
        }
        DebugLog.d(TAG, "loadValueToItemPosition index -1")
        return -1
    }

    /**
     * Refresh the corresponding relationship between data and list locations
     * */
    fun refreshRelatePosition() {
        DebugLog.d(TAG, "refreshRelatePosition")
        relatePositionMap.clear()
        relateTypeMap.clear()
        var position = 0
        var adapterPosition = 0

        val dataList = showAdapterData
        val expendList = groupExpandStatus
        for (parentPosition in dataList.indices) {
            if (parentPosition < 0 || parentPosition >= expendList.size) {
                continue
            }
            // An expanded group gives a header row plus one row per item; the header and the first
            // item share the same adapter position.
            if (expendList[parentPosition]) {
                relatePositionMap[position] = adapterPosition
                //Father type
                relateTypeMap[position] = PriviVexItemPositionOperation.GROUP_VIEW_LOCATION
                position++
                for (item in dataList[parentPosition]) {
                    relatePositionMap[position] = adapterPosition
                    if (item.viewType == 10) {
                        relateTypeMap[position] = PriviVexItemPositionOperation.LINE_VIEW_LOCATION
                    } else {
                        relateTypeMap[position] = PriviVexItemPositionOperation.GROUP_CHILD_VIEW_LOCATION
                    }
                    position++
                    adapterPosition++
                }
            } else {
                // A collapsed group takes one row: a header if it holds more than one item,
                // otherwise a single-item row. Sizes [3, 1] both collapsed give row 0 → 0 and row
                // 1 → 3.
                relatePositionMap[position] = adapterPosition
                if (dataList[parentPosition].size > 1) {
                    relateTypeMap[position] = PriviVexItemPositionOperation.GROUP_VIEW_LOCATION
                } else {
                    relateTypeMap[position] = PriviVexItemPositionOperation.SING_ITEM_VIEW_LOCATION
                }
                adapterPosition += dataList[parentPosition].size
                position++
            }
        }
    }

    /**
     * Connect the data source with the coordinates in the list
     * */
    class ItemInfo {
        /**
         * -1 means the field was never set.
         */
        var itemPosition = -1
        var type = -1
        var adaptionPosition = -1

        override fun toString(): String {
            return " adaptionPosition $adaptionPosition itemPosition $itemPosition $type"
        }
    }

    companion object {
        //Unknown position
        const val UN_KNOW_LOCATION = -5
        //The grouping contains the children of the grouping
        const val GROUP_CHILD_VIEW_LOCATION = -4
        //The separator in the grouping
        const val LINE_VIEW_LOCATION = -3
        //Independent Data Use
        const val SING_ITEM_VIEW_LOCATION = -2
        //Grouping header
        const val GROUP_VIEW_LOCATION = -1
        //log tag
        const val TAG = "PriviVexItemPositionHelper"

        /**
         * Held in the companion, so every implementation shares both maps; keys are list rows.
         */
        val relatePositionMap = HashMap<Int, Int>()
        val relateTypeMap = HashMap<Int, Int>()
    }
}
