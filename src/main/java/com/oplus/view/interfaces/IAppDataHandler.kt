package com.oplus.view.interfaces

import b.a.a.e.Subscriber
import com.oplus.view.data.TitleLabelData

/**
 * Only onAppItemClicked has a default body, which does nothing, so implementers may leave it out.
 */
interface IAppDataHandler {
    // subscribe
    fun subscribeAppList(observer: Subscriber<List<TitleLabelData>>)

    // unsubscribe
    fun unSubscribeAppList(observer: Subscriber<List<TitleLabelData>>)

    // on clicked
    fun onAppItemClicked(data: TitleLabelData) {}
}
