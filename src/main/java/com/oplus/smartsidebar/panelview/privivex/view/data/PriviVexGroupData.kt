/*
 * Wraps a single transfer item as a group row. The companion helpers run before the TransferData
 * constructor: one takes the child's file info and the other maps the child's view type to a group
 * view type. Mutable counters for total and selected items, a status of 4 and an edit flag sit on
 * top. Equality needs the other object to be group data as well as the base equality to hold.
 */
package com.oplus.smartsidebar.panelview.privivex.view.data

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

class PriviVexGroupData(val groupChild: TransferData) : TransferData(
    getFileInfo(groupChild),
    getGroupType(groupChild.viewType)
){
    var totalCount = TOTAL_COUNT

    var currentSelectCount = DEFAULT_SELECT_COUNT

    var status = 4

    var currentEditStatus = false

    override fun equals(other: Any?): Boolean {
        return other is PriviVexGroupData && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    companion object{

        const val TOTAL_COUNT = 1

        const val DEFAULT_SELECT_COUNT = 0

        fun getFileInfo(groupChild: TransferData) : PriviVexFileInfo{
            return when (groupChild) {
                is TransferTextData -> {
                    groupChild.fileInfo
                }

                is TransferFileData -> {
                    groupChild.fileInfo
                }

                is TransferDeepLinkData -> {
                    groupChild.fileInfo
                }

                else -> {
                    // Any other kind of child gets a new empty file info.
                    PriviVexFileInfo()
                }
            }
        }

        // Maps the view type of an item to the view type of its group
        fun getGroupType(viewType: Int) : Int{
            // For example, a text item (type 4) maps to 16 and type 1 maps to 17, while an
            // unlisted type such as 5 passes through unchanged.
            return when (viewType) {
                4 -> {
                    16
                }

                1 -> {
                    17
                }

                2 -> {
                    14
                }

                3 -> {
                    15
                }

                else -> {
                    viewType
                }
            }
        }
    }
}
