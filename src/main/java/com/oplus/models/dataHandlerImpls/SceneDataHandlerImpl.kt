/*
 * Holds the shared state behind scene labels. subscribeSceneDataList builds an Observable whose
 * SceneObservableSubscriber stores the emitter. Page checks, posted by that subscriber or by
 * toNotifySceneChange, run PageChangeRunnable on one background handler thread, which emits
 * through the emitter to the consumer on the main thread. Reminders read mLastScenePackage and the
 * per-package "_count" and "_time" values in SharedPrefsHelper to schedule SceneRemindRunnable,
 * and a click caps the count. Subscribing must come first, because emissions are dropped while
 * mObservableEmitter is null.
 */
package com.oplus.models.dataHandlerImpls

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.view.OplusScreenDragUtil
import com.coloros.common.App
import com.coloros.common.settingsvalue.CommonSettingsValueProxy
import com.coloros.calvovo.models.apps.Consts
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.repository.local.SharedPrefsHelper
import com.oplus.utils.HandlerUtils
import com.oplus.utils.OnlineEntryLauncher
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.ISceneViewDataHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import kotlin.math.abs

object SceneDataHandlerImpl : ISceneViewDataHandler {
    internal const val TAG = "SceneDataHandlerImpl"
    internal const val EMPTY_CHAR = "NULL"

    internal const val SP_COUNT_SUFFIX = "_count"
    internal const val SP_TIME_SUFFIX = "_time"
    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, so the same package is reminded at most once every
     * three days.
     */
    private var REMIND_FREQUENCY: Long = 3 * 24 * 60 * 60 * 1000L //可调整的提醒时间间隔（ms)
    private var REMIND_DELAY: Long = 6000 //可调整的弹出延时时间
    /**
     * A reminder requested within 1200 ms after a scene click is skipped.
     */
    private var MIN_SCENE_CLICK_REMIND_TIME: Long = 1200
    /**
     * Reminders stop once the stored _count value reaches 2.
     */
    private var REMIND_MAX_COUNT = 2 //最多提醒次数
    private var mLastSceneClickTime: Long = 0 //上一次
    /**
     * Created on first use with its own started background thread; every page check is run one at
     * a time on this looper.
     */
    val mSceneCheckHandler: Handler by lazy {
        val handlerThread = HandlerThread("SidebarSceneCheckThread", Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        Handler(handlerThread.looper)
    }
    private var mDisposable: Disposable? = null

    internal var mObservableEmitter: ObservableEmitter<List<SceneLabelData>>? = null
    private var mSceneGuideRunnable: Runnable? = null
    /**
     * Written by PageChangeRunnable; "" means no page is remembered, so the next class counts as
     * new.
     */
    internal var mLastCheckedClass: String? = ""
    internal var mLastCheckedPackage: String? = ""
    internal var mLastScenePackage: String? = ""
    internal var mLastSceneName: String? = ""
    val mPageChangeRunnable: Runnable by lazy {
        PageChangeRunnable.CHECK_TASK
    }
    private var mEnableFloatBarColorChange: Boolean = true

    /**
     * Calling removeCallbacks before post keeps at most one pending check, so rapid calls collapse
     * into a single run.
     */
    fun toNotifySceneChange(checkNow: Boolean=true) {
        if (CalvoVoSettingsValueProxy.getOverlayShowDymanic(App.sContext) != 1) {
            DebugLog.d(TAG, "toNotifySceneChange ShowDymanic is off")
            return
        }
        if (!checkNow) {// forget the last checked page so that it is checked again
            removeRepeatSceneCheck()
        }
        mSceneCheckHandler.removeCallbacks(mPageChangeRunnable)
        mSceneCheckHandler.post(mPageChangeRunnable)
    }

    fun removeRepeatSceneCheck() {
        mLastCheckedClass = ""
    }


    override fun onItemClick(data: SceneLabelData): Boolean {
        DebugLog.d(TAG, "onItemClick ")
        // Entries without an online bean are ignored, but true is still returned.
        data.onlineEntryBean?.let {
            StatisticsHelper.onOverlayEventForSpicType(
                "overlay_action_launch", it.aliasName, 5, it.name)
            OnlineEntryLauncher.launch(it)
            offSceneRemindAnimIfClicked()
        }
        return true
    }

    override fun subscribeSceneDataList(consumer: Consumer<List<SceneLabelData>>) {
        val isSceneEnabled =
                CalvoVoSettingsValueProxy.getOverlayShowDymanic(App.sContext) == 1
        DebugLog.d(TAG, "subscribeSceneDataList isSceneEnabled:  $isSceneEnabled")
        // Disposing the previous subscription keeps a single consumer. Errors become an empty
        // list, and results are observed on the Android main thread. The subscriber posts an
        // immediate page check only when the setting equals 1.
        mDisposable?.dispose()
        mDisposable = Observable.create(SceneObservableSubscriber(isSceneEnabled))
                .onErrorReturn(SubscribeErrorHandler.SINGLETON)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer)
    }

    override fun unSubscribeSceneDataList(consumer: Consumer<List<SceneLabelData>>) {
        DebugLog.d(TAG, "unSubscribeSceneDataList ")
        mDisposable?.dispose()
        // Drops pending page checks on the check thread; clearing the emitter makes later
        // SceneListNotifier calls do nothing.
        mSceneCheckHandler.removeCallbacksAndMessages(null)
        mDisposable = null
        mObservableEmitter = null
        mSceneGuideRunnable = null
    }

    override fun showSceneRemindAnim(show: (Boolean)->Boolean) : Boolean {
        val now = System.currentTimeMillis()
        // With mLastSceneClickTime at 0 the gap is huge, so the first call passes. Within 1200 ms
        // of a click, while dragging, or in children mode, no reminder is scheduled.
        val isSafeForSceneClicked = abs(now - mLastSceneClickTime) > MIN_SCENE_CLICK_REMIND_TIME
        if (!isSafeForSceneClicked || OplusScreenDragUtil.isDragState() ||
            CommonSettingsValueProxy.getChildrenModeState(App.sContext) == 1) {
            DebugLog.d(TAG, "showSceneRemindAnim disabled statues,isSafeForSceneClicked=$isSafeForSceneClicked")
            return true
        }

        val scenePackage = mLastScenePackage
        // Example: a count of 0 or 1 continues to the time check; at 2 the anim is told to hide.
        val count = SharedPrefsHelper.getInt(scenePackage+ SP_COUNT_SUFFIX)
        if (count >= REMIND_MAX_COUNT) {
            DebugLog.d(TAG, "showSceneRemindAnim already finished: " + CalvoVoUtils.formatPkgName(scenePackage))
            show(false)
            return true
        }

        val time = SharedPrefsHelper.getLong(scenePackage+ SP_TIME_SUFFIX)
        // Example: a stored time of 1,000 and now = 259,201,001 give a gap just over
        // REMIND_FREQUENCY, so a reminder is scheduled.
        val isOk = abs(now - time) > REMIND_FREQUENCY
        if (isOk) {
            // Cancelling the earlier runnable keeps one pending reminder; the new one carries
            // count and now, which SceneRemindRunnable stores only if the anim is shown.
            mSceneGuideRunnable?.let {
                HandlerUtils.getHandler().removeCallbacks(it)
            }
            mSceneGuideRunnable = SceneRemindRunnable(scenePackage,show,count,now)
            HandlerUtils.getHandler().postDelayed(
                    mSceneGuideRunnable!!, if(isPackageRangeScene(mLastSceneName))REMIND_DELAY else 0L)
        }else {
            DebugLog.d(TAG, "showSceneRemindAnim will't show until three days after: " +
                    CalvoVoUtils.formatPkgName(scenePackage))
        }
        return true
    }

    fun offSceneRemindAnimIfClicked() {
        mSceneGuideRunnable?.let {
            HandlerUtils.getHandler().removeCallbacks(it)
        }
        val count = SharedPrefsHelper.getInt(mLastScenePackage+ SP_COUNT_SUFFIX)
        // After one shown reminder, a click raises the count to REMIND_MAX_COUNT, so no second
        // reminder appears. The click time also blocks reminders for MIN_SCENE_CLICK_REMIND_TIME.
        if (count == 1) {
            SharedPrefsHelper.putInt(mLastScenePackage+ SP_COUNT_SUFFIX, REMIND_MAX_COUNT)
        }
        mLastSceneClickTime = System.currentTimeMillis()
    }



    fun isPackageRangeScene(sceneName: String?): Boolean {
        return sceneName?.contains("#")?:false
    }

    /**
     * Clears the stored remind count and time of the launcher.
     */
    fun clearRemindSpForLauncherTrans() {
        SharedPrefsHelper.remove(Consts.PKG_LAUNCHER+ SP_COUNT_SUFFIX)
        SharedPrefsHelper.remove(Consts.PKG_LAUNCHER+ SP_TIME_SUFFIX)
    }

    fun checkEnableFloatBarColorChange(pkg:String?,cls:String?){
        // False for the launcher package or the launcher class name, true for every other page;
        // PageChangeRunnable calls this only for scene pages.
        mEnableFloatBarColorChange = if(pkg == Consts.PKG_LAUNCHER||cls == "com.android.launcher.Launcher") false else true
    }
    fun isEnableFloatBarColorChange() =  mEnableFloatBarColorChange
}
