/*
 * Supplies the overlay's scene function labels as a stream of SceneLabelData lists and handles
 * taps on them. subscribeSceneDataList opens an Observable on the io scheduler and keeps its
 * emitter in a field, so later scene changes passed to toNotifySceneChange reach the same
 * consumer. unSubscribeSceneDataList disposes that stream and clears the emitter. Both emitting
 * paths record the map through SceneCommonUtil.setLastScene, and onItemClick launches entries
 * against that stored component.
 */
package com.oplus.view.data.viewdatahandlers

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.resident.repository.database.OnlineEntryBean
import com.oplus.view.data.SceneLabelData
import com.oplus.view.calvovo.scene.SceneCommonUtil
import com.oplus.view.interfaces.ISceneViewDataHandler
import preference.PreferenceStore
import helpers.MainHandlerHolder
import helpers.OnlineEntryLauncher
import helpers.delayedTask
import helpers.runOnMainThread
import schedulers.Schedulers
import reactive.Observable
import reactive.ObservableEmitter
import disposables.Disposable
import functions.Consumer

object SceneDataHandlerImpl: ISceneViewDataHandler {

    private val TAG = "SceneDataHandlerImpl"

    private var mDisposable: Disposable? = null

    /**
     * Shared by the create block and toNotifySceneChange; while it is null, pushes are dropped by
     * the safe calls.
     */
    private var mObservableEmitter: ObservableEmitter<List<SceneLabelData>>? = null

    override fun subscribeSceneDataList(consumer: Consumer<List<SceneLabelData>>, resetRepeatCheck: Boolean) {
        val isSceneEnabled =
            CalvoVoSettingsValueProxy.getOverlayShowDynamic(App.sContext) == 1
        DebugLog.d(TAG, "subscribeSceneDataList isSceneEnabled:  $isSceneEnabled")

        // The emitter is stored before the enabled check, so a disabled overlay still receives
        // later pushes from toNotifySceneChange.
        mDisposable = Observable.create<List<SceneLabelData>> {
            emitter ->
            mObservableEmitter= emitter
            if (!isSceneEnabled) {
                return@create
            }
            // The map is read and emitted on the main thread, even though the stream is subscribed
            // on io.
            runOnMainThread() {
                val map = ViewDataHandlerImpl.mResidentProcessHandler?.getSceneEntriesMap(resetRepeatCheck)
                map?.let {
                    SceneCommonUtil.setLastScene(map)
                    val sceneName : String? = it["SceneName"] as? String
                    // Because of type erasure, this cast checks only that the value is a List; if
                    // the value is missing or not a list, nothing is emitted.
                    val onlineEntries = it["SceneFunctionList"] as? List<OnlineEntryBean>
                    // Label text falls back from nameTranslated to name to an empty string; the
                    // second field comes from aliasName.
                    val sceneList = onlineEntries?.map {
                            onlineEntry ->
                        SceneLabelData(
                            onlineEntry.nameTranslated ?: onlineEntry.name ?: "",
                            onlineEntry.aliasName ?: "",
                            onlineEntry
                        )
                    }
                    DebugLog.d(TAG, "subscribeSceneDataList,sceneName:$sceneName SceneComponent:${SceneCommonUtil?.mLastSceneComponent} sceneList：" + sceneList?.map { d ->
                        d.key
                    })

                    // An empty list is still emitted; only a missing list is skipped.
                    sceneList?.let { mObservableEmitter?.onNext(it) }
                }
            }

        }.onErrorReturn {
            DebugLog.d(TAG, "subscribeSceneDataList,onErrorReturn: ${it.message}")
            null
        }
            .subscribeOn(Schedulers.io())
            .subscribe(consumer)
    }

    fun offSceneRemindAnimIfClicked(){
        // Removing the pending guide runnable keeps the reminder animation from starting after the
        // user has tapped.
        SceneCommonUtil?.mSceneGuideRunnable?.let{
            runnable ->
            MainHandlerHolder.getHandler().removeCallbacks(runnable)
        }

        // Count clicks per scene app and remember the last click time, up to two clicks
        var sceneClickCount = PreferenceStore.getInt("${SceneCommonUtil.mLastSceneComponent?.packageName }_count")
        // The count goes from 0 to 1, then 1 to 2, and stays at 2, so the stored time is the
        // second click's. When no component is set, the key prefix reads "null".
        if(sceneClickCount < 2) {
            PreferenceStore.putInt("${SceneCommonUtil.mLastSceneComponent?.packageName }_count", ++sceneClickCount)
            PreferenceStore.putLong(
                "${SceneCommonUtil.mLastSceneComponent?.packageName }_time",System.currentTimeMillis()
            )
        }
    }

    fun toNotifySceneChange(map: MutableMap<Any, Any>?) {
        map?.let{
            SceneCommonUtil.setLastScene(map)
            val sceneName : String? = it["SceneName"] as? String
            val onlineEntries = it["SceneFunctionList"] as? List<OnlineEntryBean>
            val sceneList = onlineEntries?.map {
                    onlineEntry ->
                SceneLabelData(
                    onlineEntry.nameTranslated ?: onlineEntry.name ?: "",
                    onlineEntry.aliasName ?: "",
                    onlineEntry
                )
            }
            DebugLog.d(TAG, "toNotifySceneChange,sceneName:$sceneName SceneComponent:${SceneCommonUtil?.mLastSceneComponent} sceneList：" + sceneList?.map { d ->
                d.key
            })

            sceneList?.let{
                // The emission is deferred through delayedTask and uses the emitter held at that
                // time, which may be null by then.
                delayedTask {
                    mObservableEmitter?.onNext(sceneList)
                }
            }
        }
    }

    override fun onItemClick(data: SceneLabelData): Boolean {
        DebugLog.d(TAG, "onItemClick ${data.text}")
        data.onlineEntryBean?.let {
                item ->
            StatisticsHelper.onOverlayEventForSpicType(
                "overlay_action_launch",
                item.aliasName,
                5,
                item.name
            )
            // The entry is launched against the component last stored by setLastScene.
            OnlineEntryLauncher.launch(item, SceneCommonUtil.mLastSceneComponent)

            offSceneRemindAnimIfClicked()
        }
        // True is returned even when the label has no onlineEntryBean.
        return true
    }

    override fun unSubscribeSceneDataList(consumer: Consumer<List<SceneLabelData>>) {
        DebugLog.d(TAG, "unSubscribeSceneDataList ")
        mDisposable?.dispose()
        mDisposable = null

        mObservableEmitter = null
        // Clearing the runnable means a later click has no stale guide runnable to remove.
        SceneCommonUtil?.mSceneGuideRunnable = null
    }
}
