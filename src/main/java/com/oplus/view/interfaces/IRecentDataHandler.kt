/*
 * Hands recent apps to subscribed observers and takes item clicks and drag-outs; a click returns a
 * Boolean result.
 */
package com.oplus.view.interfaces

import com.oplus.view.data.AppLabelData
import x9.c_2

interface IRecentDataHandler {

    fun subscribeRecentDataList(observer: c_2<List<AppLabelData>>)

    fun unSubscribeRecentDataList(observer: c_2<List<AppLabelData>>)

    fun onItemClick(data: AppLabelData, isClose: Boolean): Boolean

    fun onItemDraggedOut(data: AppLabelData)
}
