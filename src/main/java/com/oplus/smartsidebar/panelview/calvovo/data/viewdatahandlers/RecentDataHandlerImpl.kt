/*
 * Supplies the recent-apps row of the side panel. subscribeRecentDataList requests recent entries
 * from the active EntryBeanHelper on the io scheduler and delivers them as AppLabelData on the
 * main thread. Clicks launch the entry on a background thread, and dragging an item out starts
 * split screen with it. toUpdateRecentList asks the panel to subscribe again when a removed
 * package is one of the two entries shown. The stored Disposable and emitter live until
 * unSubscribeRecentDataList clears them.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.content.ComponentName
import com.coloros.common.App
import com.coloros.calvovo.controllers.SplitScreenController
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IRecentDataHandler
import com.oplus.smartsidebar.panelview.calvovo.recentapp.RecommendDbHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.utils.CachedValueUtil
import com.oplus.smartsidebar.utils.runInBackground
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.functions.Consumer

class RecentDataHandlerImpl : IRecentDataHandler {

    private var mObservableEmitter: ObservableEmitter<List<AppLabelData>>? = null

    private var mDisposable: Disposable? = null

    /**
     * The method returns true for every non-drag click, whatever the outcome, because the launch
     * runs in the background after it has returned. A click during a drag returns false.
     */
    override fun onItemClick(data: AppLabelData, isDragging: Boolean): Boolean {
        var startSuccess = false
        if (!isDragging) {
            // The top component is read on the calling thread before the background hop, so the
            // package recorded is the one in front at click time.
            val topComponentName: ComponentName? = CalvoVoUtils.getTopComponentName()
            val fromPkName: String? = topComponentName?.packageName
            runInBackground(CachedValueUtil.getCachedValue()) {
                DebugLog.d(TAG, "onItemClick type ${data.entryBean?.type}")
                // Type 4 launches the entry as a normal app, and type 7 opens the recommendation's
                // package and jump URL. Any other type, or a null entryBean, does nothing, yet the
                // click still counts as started.
                if (data.entryBean?.type == 4) {
                    PageRoutUtils.startNormalApp(data.entryBean)
                    val mLabelFrom = "userPanel"
                    StatisticsHelper.onOverlayEventLaunch(fromPkName, mLabelFrom, data.entryBean)
                } else if (data.entryBean?.type == 7) {
                    PageRoutUtils.startRecommendApp(
                        data.ruleInfo?.appPackage,
                        data.ruleInfo?.jumpUrl
                    )
                    // The frequency check runs only when the rule has a package, and its result is
                    // not used here.
                    data.ruleInfo?.appPackage?.let { RecommendDbHelper.isReachFrequency(it) }
                    val mLabelFrom = "userPanel"
                    StatisticsHelper.onOverlayEventLaunchForRecommendApp(
                        fromPkName,
                        mLabelFrom,
                        data.entryBean,
                        data.ruleInfo
                    )
                }
            }
            startSuccess = true
        }
        return startSuccess
    }

    override fun onItemDraggedOut(data: AppLabelData) {
        // A null entryBean is ignored, so no split screen is attempted.
        if (data.entryBean != null) {
            SplitScreenController.startSplitScreen(
                App.sContext,
                data.entryBean
            )
        }
    }

    override fun subscribeRecentDataList(consumer: Consumer<List<AppLabelData>>) {
        mDisposable = Observable.create<List<AppLabelData>> {
            mObservableEmitter = it
            val list = EntryBeanHelper.getActiveInstance()?.requestRecentAppData()
                ?: listOf<EntryBean>()
            // With fewer than the two entries the recent row shows, nothing is emitted, so the
            // consumer keeps its previous list, and the stream is not completed either.
            if (list.size < 2) {
                DebugLog.d(TAG, "subscribeRecentDataList,return for list size is illegal")
                return@create
            }
            it.onNext(list.map { AppLabelData(it) })
        }.onErrorReturn { throwable ->
            DebugLog.d(TAG, "subscribeRecentDataList,onErrorReturn: ${throwable.message}")
            // Unlike the short-list case above, a failure delivers an empty list, which replaces
            // whatever the consumer showed.
            listOf<AppLabelData>()
        }
            .filter { data ->
                DebugLog.d(TAG, "get recentApp: ${data.size}")
                // This filter passes every list and exists only to log its size.
                true
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer)
    }

    /**
     * Loads the recent apps ahead of the panel's first subscription (background thread).
     */
    fun queryRecentData() {
        val list = EntryBeanHelper.getActiveInstance()?.requestRecentAppData()
        // The returned list is used only for this log line.
        DebugLog.d(TAG, "queryRecentData ${list?.size}")
    }

    fun toUpdateRecentList(pkg: String) {
        val panelView = ViewDataHandlerImpl.mPanelMainView
        val panelViewState = panelView?.mState
        DebugLog.d(TAG, "try toUpdateRecentList for pkg removed panelViewState : $panelViewState")
        // A refresh is considered only while the panel is being dragged or is showing.
        if (panelViewState == PanelMainView.State.EDGE_PANEL_DRAGGING
            || panelViewState == PanelMainView.State.EDGE_PANEL_SHOWING
        ) {
            val recentData = ViewDataHandlerImpl.mPanelMainView?.mPanel?.recentData ?: listOf()
            // The refresh runs only when exactly two entries are shown and the removed package is
            // one of them. For example, with [a, b] shown, removing "b" re-subscribes and removing
            // "c" returns. Any other row size never refreshes.
            if (recentData.size == 2) {
                if (pkg != recentData[0].entryBean?.pkg && pkg != recentData[1].entryBean?.pkg) {
                    return
                }
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.subscribeRecentList()
            }
        }
    }

    /**
     * The consumer argument is unused, and the single stored Disposable is disposed whatever is
     * passed.
     */
    override fun unSubscribeRecentDataList(mRecentDataObserver: Consumer<List<AppLabelData>>) {
        mDisposable?.dispose()
        mDisposable = null
        mObservableEmitter = null
    }

    companion object {
        const val TAG = "RecentDataHandlerImpl"
    }
}
