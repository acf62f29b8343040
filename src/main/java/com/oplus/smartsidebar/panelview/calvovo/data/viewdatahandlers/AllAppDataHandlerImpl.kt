/*
 * Builds the side panel's all-apps data as two lists, tool entries and app entries, from the
 * active EntryBeanHelper instance, and launches an entry when it is clicked. subscribeAllAppList
 * reads the lists on the io scheduler and hands the pair to the caller's Consumer on the main
 * thread. It keeps the Disposable and the emitter, and unSubscribeAllAppList disposes and clears
 * them.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.functions.Consumer

class AllAppDataHandlerImpl {

    var mObservableEmitter: ObservableEmitter<Pair<List<TitleLabelData>, List<TitleLabelData>>>? = null

    var mDisposable: Disposable? = null

    fun subscribeAllAppList(
        consumer: Consumer<Pair<List<TitleLabelData>,
                List<TitleLabelData>>>
    ) {
        DebugLog.d(TAG, "subscribeAllAppList")
        // The source emits one pair and never completes, so the subscription stays open until
        // unSubscribeAllAppList disposes it.
        mDisposable = Observable.create<Pair<List<TitleLabelData>, List<TitleLabelData>>> {
            mObservableEmitter = it
            // If there is no active instance or no tool list, an empty list is used, so the
            // consumer still gets a pair.
            val toolList =
                EntryBeanHelper.getActiveInstance()?.allAppListForTool?.map { AppLabelData(it) }
                    ?: listOf<TitleLabelData>()
            val appList = EntryBeanHelper.getActiveInstance()
                ?.allAppListForApp
                ?.map {
                    // A null or empty label is stored back as "" on the entry itself before the
                    // label data is built.
                    if (it.label.isNullOrEmpty()) {
                        it.label = ""
                    }
                    // Entries of type 6 become a bare TitleLabelData holding only the label, and
                    // every other type becomes an AppLabelData wrapping the entry.
                    if (it.type == 6) {
                        TitleLabelData(it.label)
                    } else {
                        AppLabelData(it)
                    }
                }
                ?: listOf<TitleLabelData>()
            it.onNext(Pair(toolList, appList))
        }.onErrorReturn {
            DebugLog.d(TAG, "subscribeAppList,onErrorReturn: ${it.message}")
            Pair(listOf<TitleLabelData>(), listOf<TitleLabelData>())
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer)
    }

    fun onAppItemClicked(data: AppLabelData, isDragging: Boolean) {
        // A click that ends a drag neither records nor launches anything.
        if (!isDragging) {
            val topComponentName = CalvoVoUtils.getTopComponentName()
            val fromPkName: String? = topComponentName?.packageName
            val mLabelFrom = "allApp"
            // The launch event is recorded for every non-drag click, even when the type matches no
            // branch below or entryBean is null.
            StatisticsHelper.onOverlayEventLaunch(fromPkName, mLabelFrom, data.entryBean)
            if (data.entryBean?.type == 2) {
                PageRoutUtils.startNormalApp(data.entryBean)
            } else if (data.entryBean?.type == 1) {
                PageRoutUtils.startShortcut(data.entryBean)
            } else if (data.entryBean?.type == 0) {
                PageRoutUtils.startSysTool(data.entryBean)
            }
        }
    }


    fun unSubscribeAllAppList() {
        mDisposable?.dispose()
        mDisposable = null
        mObservableEmitter = null
    }

    companion object {
        private const val TAG = "AllAppDataHandlerImpl"
    }
}
