/*
 * Supplies and handles the user's item list for the side panel. subscribeUserDataList builds an
 * Observable whose source merges the online recommended entries with the user's saved entries,
 * emits the result once, and keeps the emitter so toUpdateUserDataList can push later lists
 * through it on the main thread. The two alias/label sets are shared state: they are refilled at
 * each build, and onComplete compares them with the list the panel finally holds. Click,
 * split-screen, tooltip and panel events are turned into statistics, toasts, stored flags or small
 * tasks run on a work thread.
 */
package com.oplus.models.dataHandlerImpls

import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.controllers.SplitScreenController
import com.coloros.calvovo.helpers.EntryBeanHelper
import com.coloros.calvovo.models.beans.EntryBean
import com.coloros.calvovo.models.beans.ItemBean
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.oplus.repository.database.AppDatabase
import com.oplus.repository.storage.RepositoryCache
import com.oplus.repository.storage.SpUtils
import com.oplus.utils.runOnMainThread
import com.oplus.utils.runOnWorkThread
import com.oplus.view.data.AppLabelData
import com.oplus.view.interfaces.IUserListDataHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.function.Predicate

/**
 * A singleton, so the sets and the stored emitter are shared by every caller and outlive any one
 * subscription.
 */
object UserListDataHandlerImpl : IUserListDataHandler {
    val TAG = javaClass.simpleName

    /**
     * Aliases of all recommended entries from the latest build, including ones that also appear in
     * the user list; onComplete later trims it.
     */
    val mRecommAliaSet = HashSet<String>()
    /**
     * Labels of the items currently shown, refilled at every build and again in onComplete.
     */
    val mFunctionNameSet = HashSet<String?>()
    /**
     * Set only when UserListSource runs with a non-null EntryBeanHelper; until then
     * EmitUserListTask emits nothing.
     */
    var mObservableEmitter: ObservableEmitter<List<AppLabelData>>? = null
    var mDisposable: Disposable? = null

    /**
     * A normal click records a launch event and starts the entry through its callback. This casts
     * entryBean to ItemBean, so a clicked entry must be an ItemBean. A removal only records a
     * remove event.
     */
    override fun onItemClick(data: AppLabelData, isRemove: Boolean): Boolean {
        if (!isRemove) {
            StatisticsHelper.onOverlayEventOthers("overlay_action_launch", data.entryBean)
            data.entryBean?.callback?.onClick(App.sContext, data.entryBean as ItemBean, false)
        } else {
            StatisticsHelper.onOverlayEventOthers("overlay_action_remove", data.entryBean)
        }
        return super.onItemClick(data, isRemove)
    }

    /**
     * Checks run in order and the first failure returns false, most of them after showing a toast.
     * An item with no entryBean gets the interface's default answer.
     */
    override fun canSplitScreen(appLabelData: AppLabelData): Boolean {
        val data = appLabelData.entryBean ?: return super.canSplitScreen(appLabelData)
        // Only when the system split screen feature is off does an existing multi-window state
        // block a new split.
        if (!CommonFeatureOption.sIsSystemSplitScreen && CalvoVoUtils.isInMultiWindowMode()) {
            DebugLog.w(TAG, "is already in split mode, cannot split screen")
            return false
        }
        // Any stored setting value other than 1 means resizable split screen is off.
        if (CalvoVoSettingsValueProxy.getResizeableScreenState(App.sContext) != 1) {
            DebugLog.d(TAG, "canSplitScreen", "split screen not support")
            return false
        }
        // Type 1 entries are always refused; the shortcut title string is formatted into the
        // "unable to support split" message.
        if (data.type == 1) {
            val toast = App.sContext.resources.getString(R.string.coloros_ep_edit_title_shortcut)
            val txt = App.sContext.resources.getString(R.string.coloros_ep_unable_support_screen_split)
            DisplayDataHandlerImpl.toShowToast(String.format(txt, toast))
            DebugLog.d(TAG, "canSplitScreen", "shortcut split screen not support")
            return false
        }
        // The cast is reached only for entries that are not type 1.
        val itemBean = data as ItemBean
        // An app that is already open in split screen is refused, and its label is named in the
        // toast.
        if (SplitScreenController.isSplitScreenAppOpened(itemBean)) {
            var app :String =data.label
            if (data.type == 1) {
                app = CalvoVoUtils.getAppName(App.sContext, data.pkg, false)
            }
            val text = App.sContext.resources.getString(R.string.coloros_ep_app_has_opened)
            DisplayDataHandlerImpl.toShowToast(String.format(text, app))
            return false
        }
        if (!CommonFeatureOption.sIsSystemSplitScreen && CalvoVoUtils.isTopAppZoomWindow()) {
            DisplayDataHandlerImpl.toShowToast(App.sContext.resources.getString(R.string.coloros_ep_screen_split_startup_unable))
            return false
        }
        // Filled by isSupportSplitScreen with names of unsupported apps; only the first one is put
        // in the toast, and with an empty list there is no toast.
        val notSupportApps: ArrayList<String?> = ArrayList()
        if (!SplitScreenController.isSupportSplitScreen(App.sContext, itemBean, notSupportApps)) {
            if (notSupportApps.size > 0) {
                val txt = App.sContext.resources.getString(R.string.coloros_ep_unable_support_screen_split)
                DisplayDataHandlerImpl.toShowToast(String.format(txt, notSupportApps[0]))
            }
            return false
        }
        return true
    }

    override fun onItemDraggedOut(data: AppLabelData) {
        if (null != data.entryBean) {
            SplitScreenController.startSplitScreen(App.sContext, data.entryBean)
        }
    }

    /**
     * The source runs on an io thread and the consumer on the main thread. An error in the chain
     * becomes one empty list instead of reaching the consumer. The Disposable replaces any earlier
     * one without disposing it.
     */
    override fun subscribeUserDataList(consumer: Consumer<List<AppLabelData>>) {
        mDisposable = Observable.create(UserListSource)
                .onErrorReturn(ErrorFallback)//处理意外情况
                .filter(NonEmptyFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer)
    }

    /**
     * Aliases still present in the final list are dropped from the recommended set; what remains
     * was removed by the user. Example: set {A, B} and final keys [B, C] leave {A}, which
     * RecommendResetTask then marks as not recommended.
     */
    override fun onComplete(userList: List<AppLabelData>) {
        if (mRecommAliaSet.isNotEmpty()) {
            mRecommAliaSet.removeAll(userList.map { it.key })
            if (mRecommAliaSet.isNotEmpty()) {
                runOnWorkThread(0L, RecommendResetTask)
            }
        }
        // Labels are rebuilt from the final list's texts, so they match what the panel holds after
        // editing.
        mFunctionNameSet.clear()
        mFunctionNameSet.addAll(userList.map { it.text?.toString() })

        // Entries without an entryBean are left out of the saved user data.
        EntryBeanHelper.getInstance()?.updateUserData(userList.mapNotNull { it.entryBean })

        SceneDataHandlerImpl.removeRepeatSceneCheck()
    }

    /**
     * Each tip has a stored flag; 0 means not shown yet, and it is set to 1 only when show returns
     * true, so each tip succeeds at most once. Tips 1 to 3 also need tip 4's flag to be 1, so tip
     * 4 must come first.
     */
    override fun showToolTip(tipType: Int, extra: Any?, show: (Any?) -> Boolean): Boolean {
        when (tipType) {
            1 -> if (SpUtils.getInt("TIPS_KEY_1") == 0
                    && SpUtils.getInt("TIPS_KEY_4") == 1 && show(null)) {
                SpUtils.setInt("TIPS_KEY_1", 1)
                return true
            }
            2 -> {
                // Tip 2 is skipped while the home screen is visible.
                if (SpUtils.getInt("TIPS_KEY_2") == 0
                        && SpUtils.getInt("TIPS_KEY_4") == 1 && !CalvoVoUtils.isHomeVisible(CalvoVoUtils.getAllTopAppInfo())) {
                    // Finds the first item that supports split screen; show receives its index so
                    // the tip can point at that item.
                    val index = (extra as? List<AppLabelData>)?.indexOfFirst {
                        SplitScreenController.isSupportSplitScreen(App.sContext, it.entryBean as ItemBean, null)//找到第一个支持分屏的app
                    }
                    if (index != -1 && CalvoVoSettingsValueProxy.getResizeableScreenState(App.sContext) == 1
                            && show(index)) {
                        SpUtils.setInt("TIPS_KEY_2", 1)
                        return true
                    }
                }
            }
            3 -> {
                if (SpUtils.getInt("TIPS_KEY_3") == 0
                        && SpUtils.getInt("TIPS_KEY_4") == 1 && show(null)) {
                    SpUtils.setInt("TIPS_KEY_3", 1)
                    return true
                }
            }
            4 -> {
                if (SpUtils.getInt("TIPS_KEY_4") == 0 && show(null)) {
                    SpUtils.setInt("TIPS_KEY_4", 1)
                    return true
                }
            }
        }
        return super.showToolTip(tipType, extra, show)
    }

    override fun onPanelShow() {
        runOnWorkThread(0L, PanelShowTask)
    }

    override fun onPanelClose() {
        runOnWorkThread(0L, PanelCloseTask)
    }

    override fun onEdit() {
        runOnWorkThread(0L, EditEventTask)
    }

    override fun onPositionChange(appLabelData: AppLabelData, position: Int) {
        runOnWorkThread(0L, PositionChangeTask(appLabelData))
    }

    /**
     * Rebuilds the list the same way as UserListSource and hands it to the stored emitter on the
     * main thread. Nothing reaches subscribers if subscribeUserDataList has not run its source
     * yet.
     */
    fun toUpdateUserDataList() {
        if (null == EntryBeanHelper.getInstance()) {
            DebugLog.d(TAG, "EntryBeanHelper is null")
            return
        }
        val userList = EntryBeanHelper.getInstance().userData
        val updateRecommList = EntryBeanHelper.getInstance().recomOnlineTool
        DebugLog.d(TAG, "toUpdateUserDataList updateRecommList: $updateRecommList")

        // Both sets are cleared before refilling, so they describe only this build.
        mRecommAliaSet.clear()
        mFunctionNameSet.clear()
        mRecommAliaSet.addAll(updateRecommList.map { it.alias })
        // Recommended entries already in the user list are removed, and then the user list is
        // appended. Example: recommended [A, B] and user [B, C] give [A, B, C], with
        // recommended-only entries first.
        updateRecommList.removeIf(ContainsPredicate(userList))
        updateRecommList.addAll(userList)
        mFunctionNameSet.addAll(updateRecommList.map { it.label })

        val appLabelDataList: List<AppLabelData> = updateRecommList.map {
            AppLabelData(text = it.label, key = it.alias, entryBean = it)
        }
        runOnMainThread(0L, EmitUserListTask(appLabelDataList))
    }

    /**
     * Emits one list and never calls onComplete, so the stream stays open for later pushes. With
     * no EntryBeanHelper it returns without emitting or storing the emitter.
     */
    private object UserListSource: ObservableOnSubscribe<List<AppLabelData>> {
        override fun subscribe(emitter: ObservableEmitter<List<AppLabelData>>) {
            if (null == EntryBeanHelper.getInstance()) {
                DebugLog.d(ToolDataHandlerImpl.TAG, "subscribeUserDataList() EntryBeanHelper is null")
                return
            }
            // Stored before the list is built so later updates reuse this subscription's emitter.
            mObservableEmitter = emitter
            val userList = EntryBeanHelper.getInstance().userData
            val initRecommList = EntryBeanHelper.getInstance().recomOnlineTool
            DebugLog.d(TAG, "initRecommList: $initRecommList userlist size=${userList.size}")

            mRecommAliaSet.clear()
            mFunctionNameSet.clear()
            mRecommAliaSet.addAll(initRecommList.map { it.alias })
            initRecommList.removeIf(ContainsFilter(userList))
            initRecommList.addAll(userList)
            mFunctionNameSet.addAll(initRecommList.map { it.label })

            val appLabelDataList: List<AppLabelData> = initRecommList.map {
                AppLabelData(text = it.label, key = it.alias, entryBean = it)
            }
            emitter.onNext(appLabelDataList)
        }
    }

    /**
     * Logs the list size and returns true for every list, including empty ones, so nothing is
     * dropped here.
     */
    private object NonEmptyFilter: io.reactivex.rxjava3.functions.Predicate<List<AppLabelData>?> {
        private fun logUserList(list: List<AppLabelData>?): Boolean {
            DebugLog.d(TAG, "get userlist: " + list?.size)
            return true
        }
        override fun test(o: List<AppLabelData>?): Boolean {
            return logUserList(o)
        }
    }

    /**
     * Logs the error message and turns the error into an empty list.
     */
    private object ErrorFallback: Function<Throwable, List<AppLabelData>> {
        override fun apply(e: Throwable): List<AppLabelData> {
            DebugLog.d(TAG, "subscribeUserDataList,onErrorReturn: ${e.message}")
            return emptyList()
        }
    }

    /**
     * Membership uses EntryBean equality through list.contains.
     */
    private class ContainsPredicate(private val list: MutableList<EntryBean>): Predicate<EntryBean> {
        override fun test(entry: EntryBean): Boolean {
            return list.contains(entry)
        }
    }

    private class ContainsFilter(private val list: MutableList<EntryBean>): Predicate<EntryBean> {
        override fun test(entry: EntryBean): Boolean {
            return list.contains(entry)
        }
    }

    /**
     * Records a sort event for the moved entry when it has an EntryBean; the position value is not
     * used.
     */
    private class PositionChangeTask(private val appLabelData: AppLabelData): () -> Unit {
        override fun invoke() {
            reportSort()
        }

        private fun reportSort() {
            if (appLabelData.entryBean is EntryBean) StatisticsHelper.onOverlayEventOthers("overlay_action_sort", appLabelData.entryBean)
        }
    }

    private object PanelShowTask: () -> Unit {
        override fun invoke() {
            reportPanelShow()
        }

        private fun reportPanelShow() {
            StatisticsHelper.onOverlayEventDisplay()
            StatisticsHelper.onSideBarLaunch()
        }
    }

    /**
     * Clears RepositoryCache on a work thread when the panel closes.
     */
    private object PanelCloseTask: () -> Unit {
        override fun invoke() {
            clearCache()
        }

        private fun clearCache() {
            RepositoryCache.clear()
        }
    }

    private object EditEventTask: () -> Unit {
        override fun invoke() {
            reportEdit()
        }

        private fun reportEdit() {
            StatisticsHelper.onOverlayEventEdit()
        }
    }

    /**
     * Runs on a work thread after onComplete leaves aliases in mRecommAliaSet.
     */
    private object RecommendResetTask: () -> Unit {
        override fun invoke() {
            updateRecommendList()
        }

        private fun updateRecommendList() {
            try {
                // The remaining aliases pass through c.a.g.d and then c.j.f.a with the "Online#"
                // argument; the resulting strings are sent to setRecommend with false.
                val listTemp: List<String> = c.a.g.d(mRecommAliaSet).map {
                    c.j.f.a(it, "Online#")
                }
                val resultNum = AppDatabase.getInstance().apDao()?.setRecommend(listTemp, false)
                DebugLog.d(TAG, "onComplete resetRecommList: $listTemp  result=$resultNum")
            } catch (ex: Exception) {
                DebugLog.e(TAG, "updateRecommend", ex)
            }

            // Refreshes RepositoryCache whether or not the update succeeded.
            RepositoryCache.refresh()
        }
    }

    /**
     * Runs on the main thread and emits through the stored emitter; if no emitter is stored, the
     * list is dropped.
     */
    private class EmitUserListTask(private val list: List<AppLabelData>): () -> Unit {
        override fun invoke() {
            emitUserList()
        }

        private fun emitUserList() {
            mObservableEmitter?.onNext(list)
        }
    }
}
