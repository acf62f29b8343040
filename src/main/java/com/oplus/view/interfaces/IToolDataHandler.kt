/*
 * Lets a view subscribe an RxJava consumer to lists of tool items and report tool clicks.
 */
package com.oplus.view.interfaces

import io.reactivex.rxjava3.functions.Consumer as Subscriber
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData

/**
 * onToolItemClicked does nothing unless it is overridden.
 */
interface IToolDataHandler {
    // subscribe
    fun subscribeToolList(subscriber: Subscriber<List<TitleLabelData>>)

    // unsubscribe
    fun unSubscribeToolList(subscriber: Subscriber<List<TitleLabelData>>)

    // on clicked
    fun onToolItemClicked(data: TitleLabelData) {}
}
