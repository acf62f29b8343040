/*
 * Turns recent-app lists from a subscribed data handler into lists passed to the callback on the
 * main thread, optionally refined by recommendation matching. The observer checks on each delivery
 * whether recommendation applies. If it does, the first delivery passes the raw list straight
 * through, and every delivery then fetches rules and matches off the main thread before posting
 * the matched list. Otherwise the raw list is posted as is. subscribeRecentList must be called
 * before anything is delivered, and unsubscribeRecentList stops deliveries for the same observer.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.recentapp

import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.recentapp.RecentAppSource
import com.oplus.smartsidebar.panelview.calvovo.recentapp.RecommendApiHelper
import com.oplus.smartsidebar.panelview.calvovo.recentapp.RecommendDbHelper
import com.oplus.smartsidebar.utils.runAsyncIfOnMain
import com.oplus.smartsidebar.utils.runOnMainThread
import io.reactivex.rxjava3.functions.Consumer as Observer

class RecentAppDataControl(
    var callback: (List<AppLabelData>) -> Unit
) {

    companion object {
        const val RECENT_DATA_SIZE = 2
        private const val TAG = "RecentDataControl"
        var isNeedAnim = false
    }

    /**
     * Volatile so the write at the end of the observer is visible to whichever thread runs the
     * next delivery.
     */
    @Volatile
    private var isSupportRecommendFirstLoading: Boolean = true

    init {
        // The flag lives in the companion and is shared, so every new instance resets any value
        // set through an earlier one.
        isNeedAnim = false
    }

    private var mRecentDataObserver = Observer<List<AppLabelData>> { recentApps ->
        val isSupportRecommend = isSupportRecommend()
        DebugLog.d(
            TAG,
            "isSupportRecommend = $isSupportRecommend, isSupportRecommendFirstLoading = $isSupportRecommendFirstLoading"
        )
        if (isSupportRecommend) {
            // Only the first delivery shows the raw list at once so the callback need not wait for
            // the rule fetch; later deliveries get only the matched list.
            if (isSupportRecommendFirstLoading) {
                runOnMainThread {
                    callback.invoke(recentApps)
                }
            }
            fetchRecentAppData(recentApps, callback)
        } else {
            runOnMainThread {
                callback.invoke(recentApps)
            }
        }
        // Cleared after every delivery, even when recommendation is off, so if it is turned on
        // later the raw list is not posted first.
        isSupportRecommendFirstLoading = false
    }

    private fun fetchRecentAppData(
        recentApps: List<AppLabelData>,
        callback: (List<AppLabelData>) -> Unit
    ) {
        DebugLog.d(TAG, "fetchRecentAppData apps: ${recentApps.map { it.entryBean?.pkg }}")
        // Both the rule fetch and the matching run inside this block, and only the final callback
        // hops back to the main thread.
        runAsyncIfOnMain {
            RecommendApiHelper.getRecommendedRules {
                val result = RecommendDbHelper.matchRecentApp(recentApps)
                runOnMainThread { callback.invoke(result) }
            }
        }
    }


    /**
     * True only when the build is not the export version and the recommended status equals 1; the
     * basic-function dialog writes 0 here, which makes deliveries skip matching.
     */
    private fun isSupportRecommend(): Boolean {
        if (CommonFeatureOption.sIsVersionExp) {
            DebugLog.d(TAG, "isSupportRecommend false for version is Exp")
            return false
        }

        // 1 means the user agreed to recommendations
        if (CalvoVoSettingsValueProxy.getRecommendedStatus(App.sContext) != 1) {
            DebugLog.d(TAG, "isSupportRecommend false for disagree recommended")
            return false
        }
        return true
    }

    /**
     * Runs on the caller's thread and wraps each default entry in AppLabelData, keeping source
     * order.
     */
    fun getRecentDefaultListBySync(): List<AppLabelData>? {
        val recentAppList = RecentAppSource.requestRecentAppDataFromDefault()
        val defaultList: MutableList<AppLabelData> = ArrayList()
        for (entryBean in recentAppList) {
            defaultList.add(AppLabelData(entryBean))
        }
        // With RECENT_DATA_SIZE 2, a default source of one entry returns null rather than a
        // one-item list, so callers must handle null.
        if (defaultList.size < RECENT_DATA_SIZE) {
            DebugLog.d(TAG, "getRecentDefaultListBySync,return empty list for size is illegal")
            return null
        }
        return defaultList
    }

    fun subscribeRecentList() {
        // If the handler is null nothing is subscribed and the callback never fires.
        ViewDataHandlerImpl.mRecentDataHandler?.subscribeRecentDataList(mRecentDataObserver)
    }

    fun unsubscribeRecentList() {
        ViewDataHandlerImpl.mRecentDataHandler?.unSubscribeRecentDataList(mRecentDataObserver)
    }
}
