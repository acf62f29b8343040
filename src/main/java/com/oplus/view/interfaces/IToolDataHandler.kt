package com.oplus.view.interfaces

import b.a.a.e.Subscriber
import com.oplus.view.data.TitleLabelData

/**
 * Only onToolItemClicked has a default body, which does nothing, so implementers may skip it.
 */
interface IToolDataHandler {
    // subscribe
    fun subscribeToolList(subscriber: Subscriber<List<TitleLabelData>>)

    // unsubscribe
    fun unSubscribeToolList(subscriber: Subscriber<List<TitleLabelData>>)

    // on clicked
    fun onToolItemClicked(data: TitleLabelData) {}
}
