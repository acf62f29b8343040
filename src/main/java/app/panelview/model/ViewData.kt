/*
 * Defines the base row model for the panel lists: a view type code, a display name and a modify
 * time, plus a select state for each row. The companion groups the type codes into numeric ranges,
 * and the helper checks depend on the codes in each range staying consecutive. Equality and
 * hashing use only the three constructor fields and ignore the select state.
 */
package app.panelview.model

import com.oplus.smartsidebar.panelview.filebag.view.operation.DragState

open class ViewData(val viewType: Int, val name: String, val modifyTime: Long) {
    val selectState = DragState()

    companion object {
        // Codes 1 to 5 are the file kinds that isFileType accepts as a range, so placing another
        // code between them would change which rows count as files.
        const val VIEW_TYPE_FILE = 1
        const val VIEW_TYPE_IMAGE = 2
        const val VIEW_TYPE_VIDEO = 3
        const val VIEW_TYPE_TEXT = 4
        const val VIEW_TYPE_DEEP_LINK = 5
        const val VIEW_TYPE_GROUP = 6

        const val VIEW_TYPE_TIME_LABEL = 7
        const val VIEW_TYPE_BOTTOM_TIP = 8
        const val VIEW_TYPE_EMPTY = 9
        const val VIEW_TYPE_DIVIDER = 10
        const val VIEW_TYPE_MARGIN = 11

        const val VIEW_TYPE_SHOW_ALL_BTN = 12
        const val VIEW_TYPE_CLOUD_TIPS_HEADER = 13

        const val VIEW_TYPE_GROUP_IMAGE = 14
        const val VIEW_TYPE_GROUP_VIDEO = 15
        const val VIEW_TYPE_GROUP_TEXT = 16
        const val VIEW_TYPE_GROUP_FILE = 17

        // Child codes 21 to 25 repeat file codes 1 to 5 shifted by 20, and they form the second
        // range that isSelectableType accepts.
        const val VIEW_CHILD_TYPE_FILE = 21
        const val VIEW_CHILD_TYPE_IMAGE = 22
        const val VIEW_CHILD_TYPE_VIDEO = 23
        const val VIEW_CHILD_TYPE_TEXT = 24
        const val VIEW_CHILD_TYPE_DEEP_LINK = 25

        const val HASH_NUM = 31

        fun isFileType(type: Int): Boolean {
            return type in VIEW_TYPE_FILE..VIEW_TYPE_DEEP_LINK
        }

        // Items that can be picked in edit mode: the file types and the grouped child rows of
        // the same kinds.
        fun isSelectableType(type: Int): Boolean {
            return isFileType(type) || type in VIEW_CHILD_TYPE_FILE..VIEW_CHILD_TYPE_DEEP_LINK
        }

        // The tip row shown at the end of a list.
        fun isTipsType(type: Int): Boolean {
            return type == VIEW_TYPE_BOTTOM_TIP
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other is ViewData
            && other.viewType == this.viewType
            && other.name == this.name
            && other.modifyTime == this.modifyTime
        ) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Folds the three fields with multiplier 31: type 1 with name hash h and time hash t gives
        // 31*(31*1+h)+t, overflowing silently like any Int.
        var result = viewType
        result = HASH_NUM * result + name.hashCode()
        result = HASH_NUM * result + modifyTime.hashCode()
        return result
    }
}
