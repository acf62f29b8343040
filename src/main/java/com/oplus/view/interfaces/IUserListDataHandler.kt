/*
 * Handles the user's app list: click, split-screen and tooltip hooks, edit and panel events,
 * position changes, and subscription to the list.
 */
package com.oplus.view.interfaces

import android.view.View
import com.oplus.view.data.AppLabelData
import x9.c_2

interface IUserListDataHandler {

    companion object{
        /**
         * Tooltip type codes below are one through four.
         */
        const val TIP_PREFIX = "TIPS_KEY_"

        // TIP类型
        const val TOOL_TIP_TYPE_RECENT_DATA = 0x01

        const val TOOL_TIP_TYPE_SPLIT_SCREEN = 0x02

        const val TOOL_TIP_TYPE_GT = 0x03

        const val TOOL_TIP_TYPE_FLOAT_BAR = 0x04
    }

    fun onItemClick(data: AppLabelData, isClose: Boolean): Boolean{
        // By default a click reports true.
        return true
    }

    fun canSplitScreen(itemView: View, appLabelData: AppLabelData): Boolean = false

    /**
     * By default show is never called and false is returned.
     */
    fun showToolTip(type: Int, tipView: Any? = null, show: (v: Any) -> Boolean): Boolean {
        return false
    }

    fun onEdit(){

    }

    fun onPositionChange(appLabelData: AppLabelData, from: Int){

    }

    fun onComplete(data: List<AppLabelData>)

    fun onPanelClose(){

    }

    fun onPanelShow() {

    }

    fun onItemDraggedOut(data: AppLabelData)

    fun subscribeUserDataList(observer: c_2<List<AppLabelData>>)
}
