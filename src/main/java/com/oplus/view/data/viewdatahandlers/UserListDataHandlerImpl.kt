/*
 * Handles user actions on the sidebar's user app list: launching or removing entries, starting
 * split screen when an item is dragged out, checking whether split screen may start, and showing
 * tooltips that are remembered once shown. The list reaches the UI through an Rx observable built
 * in subscribeUserDataList, whose emitter is kept so toUpdateUserDataList can push fresh lists
 * later; pushes made before any subscription go nowhere. Edits made in the panel are written back
 * through EntryBeanHelper in onComplete. Tooltip flags live in PreferenceStore and are set only
 * after the show callback reports success.
 */
package com.oplus.view.data.viewdatahandlers

import android.view.View
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.controllers.SplitScreenController
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.entrybeans.EntryBeanHelper
import com.oplus.view.data.entrybeans.models.beans.EntryBean
import com.oplus.view.calvovo.utils.SplitScreenHandler
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.utils.PageRoutUtils
import com.oplus.view.utils.WindowUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import prefs.PreferenceStore
import tasks.postDelayed
import tasks.runDelayed

object UserListDataHandlerImpl : IUserListDataHandler {

    val TAG = javaClass.simpleName

    /**
     * Set when the observable is subscribed and replaced on each new subscription; while it is
     * null, toUpdateUserDataList emits nothing.
     */
    var mObservableEmitter : ObservableEmitter<List<AppLabelData>>? = null

    /**
     * Holds the subscription from the latest subscribeUserDataList call.
     */
    var mDisposable : Disposable? = null

    override fun onItemDraggedOut(data: AppLabelData) {
        data.entryBean?.let {
            SplitScreenController.startSplitScreen(App.sContext, it)
        }
    }

    @Suppress("MagicNumber")
    override fun showToolTip(
        tipsType: Int,
        tipsTypeExtraData: Any?,
        show: (p0: Any?) -> Boolean
    ) : Boolean {
        // Each tip type has its own preference key, where 0 means not yet shown. When show returns
        // true the key becomes 1 and this returns true; every other path falls through to the
        // interface default.
        when(tipsType) {
            1 -> {
                val tipsShow = PreferenceStore.getInt("TIPS_KEY_1")
                if (tipsShow == 0) {
                    if(show.invoke(null)) {
                        PreferenceStore.putInt("TIPS_KEY_1", 1)
                        return true
                    }
                }
            }
            2 -> { //分屏提示
                val tipsShow = PreferenceStore.getInt("TIPS_KEY_2")
                // The split-screen tip is skipped while the home screen is visible.
                if (tipsShow == 0 && !CalvoVoUtils.isHomeVisible(CalvoVoUtils.getAllTopAppInfo())) {
                    // 第一个支持分屏的应用位置，没有则为 -1
                    val splitExtraData =
                        if (tipsTypeExtraData !is List<*>) {
                            null
                        } else {
                            // Finds the index of the first entry that supports split screen. For
                            // example, with [A (no), B (yes), C (yes)] the result is 1. Later
                            // items are still visited but ignored once a match is set.
                            var supportFlag = -1
                            tipsTypeExtraData.forEachIndexed{ index, appLabelData ->
                                if(supportFlag == -1) {
                                    if (SplitScreenController.isSupportSplitScreen(
                                            App.sContext,
                                            (appLabelData as AppLabelData).entryBean, null
                                        )) {
                                        supportFlag = index
                                    }
                                }
                            }
                            supportFlag
                        } 
                    // The tip is offered when the extra data was not a list, in which case show
                    // receives null, or when a supporting index was found; -1 skips it. Because of
                    // short-circuiting, show is called only when the resizeable screen state is 1.
                    if(splitExtraData == null || splitExtraData != -1) {
                        if(CalvoVoSettingsValueProxy.getResizeableScreenState(
                                App.sContext) == 1 &&
                            show.invoke(splitExtraData)) {
                            PreferenceStore.putInt("TIPS_KEY_2", 1)
                            return true
                        }
                    }
                }
            }
            3 -> {
                val tipsShow = PreferenceStore.getInt("TIPS_KEY_3")
                if (tipsShow == 0) {
                    if(show.invoke(null)) {
                        PreferenceStore.putInt("TIPS_KEY_3", 1)
                        return true
                    }
                }
            }
            4 -> {
                val tipsShow = PreferenceStore.getInt("TIPS_KEY_4")
                if (tipsShow == 0) {
                    if(show.invoke(null)) {
                        PreferenceStore.putInt("TIPS_KEY_4", 1)
                        return true
                    }
                }
            }
            else -> {
            }
        }
        return super.showToolTip(tipsType, tipsTypeExtraData, show)
    }

    override fun onPositionChange(updateData: AppLabelData, newPosition: Int) {

    }

    override fun onComplete(userList: List<AppLabelData>) {
        try {
            // Null entry beans are dropped before saving. Nothing is saved when there is no active
            // instance, and exceptions are logged rather than rethrown.
            EntryBeanHelper.getActiveInstance()?.updateUserData(userList.map { it.entryBean }
                .filterNotNull())
        } catch (e: Exception) {
            DebugLog.e(TAG, "saveUserList", e)
        }
    }

    override fun onEdit() {
        // The statistics call is deferred so it runs outside the edit callback.
        runDelayed {
            StatisticsHelper.onOverlayEventEdit()
        }
    }

    @Suppress("MagicNumber")
    override fun onItemClick(data: AppLabelData, isRemove: Boolean) : Boolean {
        if(!isRemove) {
            StatisticsHelper.onOverlayEventOthers("overlay_action_launch", data.entryBean)
            // Type 2 starts a normal app, 1 a shortcut and 0 a system tool, which also clears its
            // update dot. Any other type, or a null entry, launches nothing, though the launch
            // event has already been recorded.
            when {
                data.entryBean?.type == 2 -> {
                    PageRoutUtils.startNormalApp(data.entryBean)
                }
                data.entryBean?.type == 1 -> {
                    PageRoutUtils.startShortcut(data.entryBean)
                }
                data.entryBean?.type == 0 -> {
                    PageRoutUtils.startSysTool(data.entryBean)
                    CalvoVoUtils.resetToolDesignUpdateDotRemind(data.entryBean)
                }
            }
        } else {
            StatisticsHelper.onOverlayEventOthers("overlay_action_remove", data.entryBean)
        }
        return super.onItemClick(data, isRemove)
    }

    override fun subscribeUserDataList(consumer: Consumer<List<AppLabelData>>) {
        // On subscription, the current user data is emitted once on the io thread, and the emitter
        // is saved for later pushes. Results are delivered on the main thread. Errors become an
        // empty list, and the filter only logs the size and lets every list through.
        mDisposable =
            Observable.create<List<AppLabelData>> { es ->
                mObservableEmitter = es
                es.onNext(EntryBeanHelper.getActiveInstance()?.userData?.map { AppLabelData(it) }
                    ?: listOf())
            }
                .onErrorReturn {
                    DebugLog.d(TAG, "subscribeUserDataList,onErrorReturn: ${it.message}")
                    listOf()
                }
                .filter {
                    DebugLog.d(TAG, "get userlist: ${it?.size}")
                    true
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(consumer)
    }

    /**
     * 通知变更。
     */
   fun toUpdateUserDataList(list : List<EntryBean>? = null) {
        // An explicit list takes priority over the stored user data; if both are null nothing is
        // emitted. The emission is posted with a delay instead of being sent inline.
        val userList = list ?: EntryBeanHelper.getActiveInstance()?.userData
        if (userList != null) {
            postDelayed {
                mObservableEmitter?.onNext(userList.map { AppLabelData(it) })
            }
        }
    }

    /**
     * 分屏入口检测
     */
    @Suppress("ReturnCount")
    override fun canSplitScreen(itemView: View, appLabelData: AppLabelData): Boolean {
        // The checks run in order, and each failing one shows a hint and returns false. An entry
        // without an entry bean is passed to the interface default.
        val entryBean = appLabelData.entryBean ?: return  super.canSplitScreen(itemView, appLabelData)
        if (!CommonFeatureOption.sIsSystemSplitScreen
            && CalvoVoUtils.isInMultiWindowMode()
        ) {
            DebugLog.w(TAG, "is already in split mode, cannot split screen")
            WindowUtil.showUnSplitHint(itemView, R.string.split_hint_app_unable_support)
            return false
        }
        // Outside T-system split screen, the resizeable screen state must be 1.
        if (!SplitScreenHandler.isTSystemSplitScreen()
            && (CalvoVoSettingsValueProxy.getResizeableScreenState(
                App.sContext
            ) != 1 )
        ) {
            DebugLog.d(TAG, "canSplitScreen", "split screen not support")
            WindowUtil.showUnSplitHint(itemView, R.string.split_hint_app_unable_support)
            return false
        }
        // T系统暂不支持快捷方式分屏
        if (SplitScreenHandler.isTSystemSplitScreen() && entryBean.type == 1) {
            DebugLog.d(TAG, "canSplitScreen", "shortcut split screen not support")
            WindowUtil.showUnSplitHint(itemView, R.string.split_hint_app_unable_support)
            return false
        }
        // 已开启分屏不能重复开启分屏
        if (SplitScreenController.isSplitScreenAppOpened(entryBean)) {
            // The name is used only for logging: shortcuts are logged under the app name of their
            // package, other entries under their label.
            val appName = if (entryBean.type == 1) {
                CalvoVoUtils.getAppName(
                    App.sContext, entryBean.pkg, false)
            } else {
                entryBean.label
            }
            DebugLog.d(TAG, "$appName has opened")
            WindowUtil.showUnSplitHint(itemView, R.string.split_hint_app_has_opened)
            return false
        }
        // 悬浮窗打开时不能分屏
        if(!CommonFeatureOption.sIsSystemSplitScreen && CalvoVoUtils.isTopAppZoomWindow()) {
            DebugLog.d(TAG, "split screen is unavailable when a floating window is opened")
            WindowUtil.showUnSplitHint(itemView, R.string.split_hint_app_unable_support)
            return false
        }
        // isSupportSplitScreen fills exceptionList. A hint is shown only when that list is
        // non-empty; otherwise the refusal is silent.
        val exceptionList = ArrayList<String>()
        if(!SplitScreenController
                .isSupportSplitScreen(App.sContext, entryBean, exceptionList)) {
            if(exceptionList.isNotEmpty()) {
                DebugLog.d(TAG, "${exceptionList[0]} not support split")
                WindowUtil.showUnSplitHint(itemView, R.string.split_hint_app_unable_support)
            }
            return false
        }
        return true
    }

    override fun onPanelShow() {
        // Both panel-display statistics are recorded off the current call, through runDelayed.
        runDelayed {
            StatisticsHelper.onOverlayEventDisplay()
            StatisticsHelper.onSideBarLaunch()
        }
    }

    override fun onPanelClose() {
    }
}
