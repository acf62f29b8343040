/*
 * Defines how a view adds and removes an RxJava consumer that receives lists of app items.
 */
package com.oplus.view.interfaces

import io.reactivex.rxjava3.functions.Consumer as Subscriber
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData

/**
 * Only the two subscription methods must be implemented, because onAppItemClicked does nothing by
 * default.
 */
interface IAppDataHandler {
    // subscribe
    fun subscribeAppList(observer: Subscriber<List<TitleLabelData>>)

    // unsubscribe
    fun unSubscribeAppList(observer: Subscriber<List<TitleLabelData>>)

    // on clicked
    fun onAppItemClicked(data: TitleLabelData) {}
}
