/*
 * A singleton that turns the locally stored all-app entries into title and app label items
 * delivered on the main thread, and that launches a clicked entry according to its type.
 * subscribeAllAppList builds the list once on an IO thread and keeps the emitter and disposable in
 * shared fields. unSubscribeAllAppList disposes that subscription; a second subscribe overwrites
 * both fields.
 */
package com.oplus.view.data.viewdatahandlers

import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.TitleLabelData
import com.oplus.view.data.entrybeans.EntryBeanHelper
import com.oplus.view.interfaces.IAllAppDataHandler
import com.oplus.view.utils.PageRoutUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

public object AllAppDataHandlerImpl : IAllAppDataHandler {
    public var mObservableEmitter: ObservableEmitter<List<TitleLabelData>>? = null
    public var mDisposable: Disposable? = null
    override fun onAppItemClicked(data: AppLabelData, panelEditMode: Boolean) {
        // Clicks in panel edit mode do nothing. Otherwise types 2, 1 and 0 go to normal app,
        // shortcut and system tool launch; any other type is only recorded in statistics.
        if (panelEditMode.not()) {
            StatisticsHelper.onOverlayEventOthers(
                    "overlay_action_launch", data.entryBean)
            when {
                data.entryBean?.type == 2 -> {
                    //普通应用启动
                    PageRoutUtils.startNormalApp(data.entryBean)
                }
                data.entryBean?.type == 1 -> {
                    //shortcut启动
                    PageRoutUtils.startShortcut(data.entryBean)
                }
                data.entryBean?.type == 0 -> {
                    //systemTool启动
                    PageRoutUtils.startSysTool(data.entryBean)
                }
            }
        }
    }

    override fun subscribeAllAppList(consumer: Consumer<List<TitleLabelData>>) {
        mDisposable = Observable.create<List<TitleLabelData>> { observableEmitter ->
            mObservableEmitter = observableEmitter
            // Entries of type 6 become section titles and all others become app items. If there is
            // no active helper the list is null, which RxJava reports as an error, so
            // onErrorReturn turns it into an empty list.
            val requestList = EntryBeanHelper.getActiveInstance()?.getAllAppListLocal()?.map {
                if (it.type == 6) {
                    TitleLabelData(it.label)
                } else {
                    AppLabelData(it)
                }
            }
            observableEmitter.onNext(requestList)
        }.onErrorReturn { t: Throwable? ->
            DebugLog.d(
                    TAG, "subscribeAppList,onErrorReturn: " + t?.message
            )
            emptyList()
        }.filter { list: List<TitleLabelData>? ->
            DebugLog.d(
                    TAG, "get Applist: " + list?.size
            )
            // Only logs the size; every list passes through.
            true
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        consumer
                )
    }

    override fun unSubscribeAllAppList(consumer: Consumer<List<TitleLabelData>>) {
        // Disposing stops delivery to the consumer. The stored emitter field is left as it is.
        mDisposable?.dispose()
        mDisposable = null
    }

    private const val TAG = "AllAppDataHandlerImpl"
}
