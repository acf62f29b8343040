/*
 * Connects the side-bar user panel to the stored entry data: it reads the active EntryBeanHelper's
 * user data, wraps each entry in AppLabelData and pushes the lists to a consumer through an RxJava
 * observable. The observable's emitter is kept in a field, so subscribeUserDataList must run
 * before toUpdateUserDataList can deliver anything, and unSubscribeUserDataList clears the emitter
 * again. Panel callbacks send clicks to PageRoutUtils according to the entry type and drag-outs to
 * split screen. They also record statistics outside the calling thread. Edits made in the panel
 * are written back through updateUserData.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.view.View
import com.coloros.common.App
import com.coloros.calvovo.controllers.SplitScreenController
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IUserListDataHandler
import com.oplus.smartsidebar.panelview.calvovo.usersurvey.SurveyApiHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.utils.CachedValueUtil
import com.oplus.smartsidebar.utils.runDelayed
import com.oplus.smartsidebar.utils.runDelayed as runDelayedOnMainThread
import com.oplus.smartsidebar.utils.runInBackground
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class UserListDataHandlerImpl : IUserListDataHandler {
    val TAG = UserListDataHandlerImpl::class.java.simpleName

    var mDisposable: Disposable? = null
    /**
     * Set only inside the subscribe block and cleared on unsubscribe; while it is null, every
     * refresh from toUpdateUserDataList is silently dropped.
     */
    var mObservableEmitter: ObservableEmitter<List<AppLabelData>>? = null

    /**
     * Returns null when there is no active helper or no user data; each stored element must be
     * non-null for the wrap to succeed.
     */
    fun getUserDataBySync(): List<AppLabelData>? {
        return EntryBeanHelper.getActiveInstance()?.userData?.map {
            AppLabelData(it!!)
        }
    }

    override fun canSplitScreen(itemView: View, appLabelData: AppLabelData): Boolean {
        // Labels without an entryBean fall back to the interface's default answer.
        return appLabelData.entryBean?.let {
            // The controller may fill this list; only its first entry is logged, and only when
            // splitting is refused.
            val arrayList = ArrayList<String>()
            // 是否支持分屏和多窗
            val canSplit = SplitScreenController.isSupportSplitScreen(App.sContext, it, arrayList)
            if (!canSplit && arrayList.isNotEmpty()) {
                DebugLog.d(TAG, "${arrayList[0]} not support split")
            }
            canSplit
        } ?: super.canSplitScreen(itemView, appLabelData)
    }

    override fun onComplete(userList: List<AppLabelData>) {
        try {
            EntryBeanHelper.getActiveInstance()?.apply {
                // Labels without a bean are dropped, so a panel list of 3 items with one null bean
                // stores 2 entries.
                val resultList = userList.map { it.entryBean }.filterNotNull()
                updateUserData(resultList)
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "saveUserList", e)
        }
    }

    override fun onEdit() {
        // The edit statistic is deferred rather than recorded in the caller's frame.
        com.oplus.smartsidebar.utils.runDelayed {
            StatisticsHelper.onOverlayEventEdit()
        }
    }

    override fun onItemClick(data: AppLabelData) {
        // The foreground package is read before the background hop, so it reflects the app that
        // was on top at click time.
        val packageName = CalvoVoUtils.getTopComponentName()?.packageName
        com.oplus.smartsidebar.utils.runInBackground(CachedValueUtil.getCachedValue()) {
            StatisticsHelper.onOverlayEventLaunch(packageName, "userPanel", data.entryBean)
            // Types 2, 1 and 0 are routed; a null bean or any other type only records the launch
            // statistic.
            if (data.entryBean?.type == 2) {
                PageRoutUtils.startNormalApp(data.entryBean)
                // 三方Case
            } else if (data.entryBean?.type == 1) {
                PageRoutUtils.startShortcut(data.entryBean)
                // 系统卡片Case
            } else if (data.entryBean?.type == 0) {
                PageRoutUtils.startSysTool(data.entryBean)
                // Only system tool entries clear their update-dot reminder.
                CalvoVoUtils.resetToolDesignUpdateDotRemind(data.entryBean)
            }
        }
    }

    override fun onItemDraggedOut(data: AppLabelData) {
        // 分屏Case
        data.entryBean?.let { SplitScreenController.startSplitScreen(App.sContext, it) }
    }

    override fun onPanelShow(showRecentFile: Boolean, showPriviVex: Boolean, appLabelDataList: List<AppLabelData>, recentDataList: List<AppLabelData>) {
        // Captured now for the same reason as in onItemClick, before the delayed block runs.
        val packageName = CalvoVoUtils.getTopComponentName()?.packageName
        runDelayed {
            StatisticsHelper.onOverlayEventDisplay(
                packageName,
                showRecentFile,
                showPriviVex
            )
            StatisticsHelper.onSideBarLaunch()
            StatisticsHelper.onUserAppExposure(packageName, appLabelDataList)
            StatisticsHelper.onRecentAppExposure(recentDataList)
            SurveyApiHelper.checkSurveySnackBarShow()
        }
    }

    override fun onPanelClose() {
        //Ignore
    }

    override fun onPositionChange(appLabelData: AppLabelData, position: Int) {
        //Ignore
    }

    /**
     * To subscribe UserDataList as Consumer
     */
    override fun subscribeUserDataList(consumer: Consumer<List<AppLabelData>>) {
        // On subscription the current data is emitted once on an io thread and delivered on the
        // main thread. Later lists arrive through the saved emitter.
        mDisposable = Observable.create<List<AppLabelData>> { sub ->
            mObservableEmitter = sub
            sub.onNext(
                    EntryBeanHelper.getActiveInstance()?.userData?.map {
                        AppLabelData(it!!)
                    } ?: emptyList())
        }.onErrorReturn { throwable ->
            DebugLog.d(TAG, "subscribeUserDataList,onErrorReturn: ${throwable.message}")
            // An error becomes a single empty list, after which the stream ends and later emitter
            // calls reach nobody.
            emptyList()
        }.filter { list ->
            DebugLog.d(TAG,"get userlist: ${list.size}")
            // Every list passes; the filter exists only to log the size.
            true
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer)
    }

    /**
     * refresh user panel list
     */
    fun toUpdateUserDataList(list: List<EntryBean?>? = null) {
        // not update active data , it has beed updated
        list?.let {
            // A given list is shown as-is minus null entries, without being written to storage.
            val data: List<EntryBean?>? = it
            data?.let {
                runDelayedOnMainThread {
                    mObservableEmitter?.onNext(it.filterNotNull().map {
                        AppLabelData(it)
                    })
                }
            }
        } ?: kotlin.run {
            // With no argument, the stored data is re-read, so the consumer sees what
            // updateUserData last saved.
            val data: List<EntryBean?>? = EntryBeanHelper.getActiveInstance()?.userData
            data?.let {
                runDelayedOnMainThread {
                    // Emission is posted to the main thread.
                    mObservableEmitter?.onNext(it.filterNotNull().map {
                        AppLabelData(it)
                    })
                }
            }
        }
    }

    /**
     * Loads the user's apps and tools ahead of the panel's first subscription (background thread).
     */
    fun queryUserData() {
        // Only the size is logged and the list itself is discarded.
        val list = EntryBeanHelper.getActiveInstance()?.userData
        DebugLog.d(TAG, "queryUserData ${list?.size}")
    }

    /**
     * The panel's list replaces the stored user data (when the two went out of step), and is then
     * sent again.
     */
    fun setUserData(userList: List<AppLabelData>) {
        // Store first, then re-emit from storage, so the panel receives the list exactly as saved,
        // with null beans removed.
        onComplete(userList)
        toUpdateUserDataList()
    }

    /**
     * The stored user data is sent again, so that changed labels are shown.
     */
    fun refreshUserListIfNeeded(userList: List<AppLabelData>) {
        // The passed list only supplies its size for the log; the emitted data comes from storage.
        DebugLog.d(TAG, "refreshUserListIfNeeded ${userList.size}")
        toUpdateUserDataList()
    }

    override fun unSubscribeUserDataList(consumer: Consumer<List<AppLabelData>>) {
        DebugLog.d(TAG, "unSubscribeUserDataList ")
        // The consumer argument is unused; the single stored subscription is disposed regardless
        // of which consumer asks.
        mDisposable?.dispose()
        mDisposable = null
        mObservableEmitter = null
    }
}
