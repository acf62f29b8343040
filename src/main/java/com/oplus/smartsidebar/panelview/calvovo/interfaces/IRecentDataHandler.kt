/*
 * Pushes the recent-app list to RxJava Consumer observers, which unSubscribeRecentDataList removes
 * again, and reacts to item taps and drag-outs.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import io.reactivex.rxjava3.functions.Consumer as ValueObserver

interface IRecentDataHandler {

    fun subscribeRecentDataList(observer: ValueObserver<List<AppLabelData>>)

    /**
     * return is Ok to do anim
     */
    fun onItemClick(data: AppLabelData, isOpen: Boolean): Boolean

    fun onItemDraggedOut(data: AppLabelData)

    fun unSubscribeRecentDataList(observer: ValueObserver<List<AppLabelData>>)

}
