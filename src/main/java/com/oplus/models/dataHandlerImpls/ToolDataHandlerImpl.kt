/*
 * Tracks the tool list subscription and records a statistics event when an app label tool is
 * clicked. subscribeToolList chains ToolListSource, ToolListErrorFallback and ToolListLogFilter
 * ahead of the consumer and keeps the result in mDisposable; unSubscribeToolList calls a() on it
 * and clears the emitter that ToolListSource stored.
 */
package com.oplus.models.dataHandlerImpls

import b.a.a.a.b.a_2
import b.a.a.b.f
import b.a.a.b.g
import b.a.a.c.b_2
import b.a.a.e.d_2

import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.TitleLabelData
import com.oplus.view.interfaces.IToolDataHandler

/**
 * Use to manager data between tool and setting
 */
object ToolDataHandlerImpl : IToolDataHandler {
    val TAG: String = this.javaClass.simpleName
    var mDisposable: b_2? = null
    var mObservableEmitter: g<List<TitleLabelData>>? = null

    override fun onToolItemClicked(data: TitleLabelData) {
        // Only AppLabelData items log overlay_action_add with their entryBean; plain title items
        // are ignored.
        if (data is AppLabelData) {
            StatisticsHelper.onOverlayEventOthers(
                "overlay_action_add", data.entryBean
            )
        }
    }

    override fun subscribeToolList(consumer: d_2<List<TitleLabelData>>) {
        mDisposable = f.a(ToolListSource)
            .b(ToolListErrorFallback)
            .a(ToolListLogFilter)
            .b(b.a.a.h.a_2.b())
            .a(a_2.a())
            .a(consumer)
    }

    override fun unSubscribeToolList(consumer: d_2<List<TitleLabelData>>) {
        mDisposable?.a()
        mObservableEmitter = null
    }
}
