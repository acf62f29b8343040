package com.oplus.models.dataHandlerImpls

import b.a.a.a.b.a_2
import b.a.a.b.f
import b.a.a.b.g
import b.a.a.c.b_2
import b.a.a.e.d_2
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.TitleLabelData
import com.oplus.view.interfaces.IAppDataHandler

object AppDataHandlerImpl: IAppDataHandler {
    val TAG: String = AppDataHandlerImpl::class.java.simpleName

    var mObservableEmitter: g<List<TitleLabelData>>? = null

    var mDisposable: b_2? = null

    /**
     * Callback when a data item is clicked.
     * @param data  clicked item
     */
    override fun onAppItemClicked(data: TitleLabelData) {
        // Title rows are ignored. Only AppLabelData clicks are reported to statistics.
        if (data is AppLabelData) {
            StatisticsHelper.onOverlayEventOthers("overlay_action_add", data.entryBean)
        }
    }

    /**
     * create scheduler to do the asynchronous or thread switch operations
     * @param consumer  observerConsumer
     */
    override fun subscribeAppList(consumer: d_2<List<TitleLabelData>>) {
        mDisposable = f.a(AppListSource)
                .b(AppListErrorFallback)
                .a(AppListLogger)
                .b(b.a.a.h.a_2.b())
                .a(a_2.a())
                .a(consumer)
    }

    /**
     * scheduler unSubscribe
     * @param consumer  observerConsumer
     */
    override fun unSubscribeAppList(consumer: d_2<List<TitleLabelData>>) {
        // Disposes the single stored subscription, whichever consumer is passed. Setting it to
        // null makes repeat calls do nothing.
        mDisposable?.a()
        mDisposable = null
    }
}
