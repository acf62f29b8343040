/*
 * Contract for delivering the grouped all-app list to RxJava Consumer subscribers. Item clicks get
 * an optional callback that does nothing unless it is overridden.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import io.reactivex.rxjava3.functions.Consumer as ListSubscriber

interface IAllAppDataHandler {
    fun subscribeAllAppList(subscriber: ListSubscriber<List<TitleLabelData>>)
    fun unSubscribeAllAppList(subscriber: ListSubscriber<List<TitleLabelData>>)
    fun onAppItemClicked(data: AppLabelData, isEditMode: Boolean) {}
}
