/*
 * Drives the user's own app list. Subscribers receive the list, and the panel reports shows,
 * closes, reorders, taps, drag-outs and edit completion back here.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

import android.view.View
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import io.reactivex.rxjava3.functions.Consumer as ValueObserver

interface IUserListDataHandler {
    /**
     * Tooltip type codes 1 to 4, plus a key prefix for tip entries.
     */
    companion object {
        const val TIP_PREFIX = "TIPS_KEY_"

        const val TOOL_TIP_TYPE_SPLIT_SCREEN = 2

        const val TOOL_TIP_TYPE_RECENT_DATA = 1

        const val TOOL_TIP_TYPE_GT = 3

        const val TOOL_TIP_TYPE_FLOAT_BAR = 4
    }

    fun subscribeUserDataList(observer: ValueObserver<List<AppLabelData>>)
    /**
     * Optional hooks default to doing nothing and canSplitScreen defaults to false, so
     * implementers override only what they use.
     */
    fun onPanelShow(isDrawClonedIconVisible: Boolean,
                    isShowTitleLabel: Boolean,
                    appLabelDataList: List<AppLabelData>,
                    recentDataList: List<AppLabelData>) {

    }

    fun onPositionChange(appLabelData: AppLabelData, position: Int) {

    }

    fun onItemClick(appLabelData: AppLabelData)

    fun onItemDraggedOut(appLabelData: AppLabelData)

    fun canSplitScreen(itemView: View, appLabelData: AppLabelData) = false

    fun onComplete(appLabelDataList: List<AppLabelData>)

    fun onPanelClose() {

    }

    fun onEdit() {

    }

    fun unSubscribeUserDataList(observer: ValueObserver<List<AppLabelData>>)
}
