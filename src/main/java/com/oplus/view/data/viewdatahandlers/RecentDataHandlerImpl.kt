/*
 * A singleton that supplies the recent-apps list to the panel and handles taps and drag-outs on
 * recent items. A subscription builds the list on an IO thread and stores its emitter.
 * toUpdateRecentList later rebuilds the list on the calling thread and pushes it through that
 * stored emitter, so it has an effect only after subscribeRecentDataList has run. Both paths skip
 * emitting when CommonUtils.isListDataSame finds the new list equal to the panel's current
 * recentData, read through ViewDataHandlerImpl.
 */
package com.oplus.view.data.viewdatahandlers

import com.coloros.common.App
import com.coloros.calvovo.controllers.SplitScreenController
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.entrybeans.EntryBeanHelper
import com.oplus.view.interfaces.IRecentDataHandler
import com.oplus.view.utils.PageRoutUtils
import com.oplus.view.utils.WindowUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

public object RecentDataHandlerImpl : IRecentDataHandler {
    val TAG: String = RecentDataHandlerImpl::class.java.simpleName
    public var mObservableEmitter: ObservableEmitter<List<AppLabelData>>? = null

    /**
     * Returns true when a launch was handled and false in edit mode, after showing a toast. Type 2
     * launches a normal app and type 1 a shortcut; any other type is only recorded in statistics.
     */
    override fun onItemClick(data: AppLabelData, panelEditMode: Boolean): Boolean {
        //点击launch跳转
        if (panelEditMode.not()) {
            StatisticsHelper.onOverlayEventForSpicType(
                    "overlay_action_launch",
                    data.entryBean?.pkg, 4,
                    data.entryBean?.label)
            if (data.entryBean?.type == 2) {
                //普通应用启动
                PageRoutUtils.startNormalApp(data.entryBean)
            } else if (data.entryBean?.type == 1) {
                //shortcut启动
                PageRoutUtils.startShortcut(data.entryBean)
            }
            return true
        } else {
            WindowUtil.showToast(R.string.recent_app_can_not_edit)
            return false
        }
    }

    /**
     * Dragging a recent item out of the panel opens it in split screen. An item without an entry
     * is ignored.
     */
    override fun onItemDraggedOut(data: AppLabelData) {
        if (data.entryBean != null) {
            SplitScreenController.startSplitScreen(App.sContext, data.entryBean)
        }
    }

    override fun subscribeRecentDataList(consumer: Consumer<List<AppLabelData>>) {
        Observable.create<List<AppLabelData>> { observableEmitter ->
            mObservableEmitter = observableEmitter
            val requestList = EntryBeanHelper.getActiveInstance()?.requestRecentAppData().orEmpty()
                    .map { AppLabelData(it) }
            val recentData: List<AppLabelData> =
                    ViewDataHandlerImpl.mPanelMainView?.mPanel?.recentData.orEmpty()
            // When the lists match, nothing is emitted, so the consumer is not called for this
            // subscription.
            if (!CommonUtils.isListDataSame(recentData, requestList)) {
                observableEmitter.onNext(requestList)
            } else {
                DebugLog.d(
                        TAG,
                        "subscribeRecentDataList,same list and return")
            }
        }.onErrorReturn { t: Throwable? ->
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "subscribeRecentDataList,onErrorReturn: " + t?.message)
            }
            emptyList()
        }.filter { list: List<AppLabelData>? ->
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "get recentApp: " + list?.size)
            }
            true
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        consumer
                )
    }

    /**
     * Runs on the caller's thread, but values sent through the stored emitter still pass
     * observeOn, so the consumer receives them on the main thread.
     */
    public fun toUpdateRecentList() {
        DebugLog.d(TAG, "toUpdateRecentList")
        val requestList = EntryBeanHelper.getActiveInstance()?.requestRecentAppData().orEmpty()
                .map { AppLabelData(it) }
        val recentData: List<AppLabelData> =
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.recentData.orEmpty()
        if (!CommonUtils.isListDataSame(recentData, requestList)) {
            mObservableEmitter?.onNext(requestList)
        } else {
            DebugLog.d(TAG, "toUpdateRecentList,same list and return")
        }
    }

    override fun unSubscribeRecentDataList(mRecentDataObserver: Consumer<List<AppLabelData>>) {
    }
}
