/*
 * Supplies the scene panel with its list of scene function entries and handles taps on them.
 * subscribeSceneDataList creates an Observable and keeps its emitter in mObservableEmitter, so
 * toNotifySceneChange can later push lists to the same subscriber. Both paths read a scene map's
 * "SceneFunctionList", record the scene through SceneCommonUtil.setLastScene and turn each entry
 * into a SceneLabelData. unSubscribeSceneDataList disposes the subscription and clears the
 * emitter, so later notifications emit nothing.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import com.oplus.smartsidebar.panelview.calvovo.interfaces.ISceneViewDataHandler
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene.SceneCommonUtil
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean
import com.oplus.smartsidebar.permanent.repository.datafusion.PreferenceStore
import com.oplus.smartsidebar.utils.FluidCloudAutoLaunch
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.runDelayed
import com.oplus.smartsidebar.utils.runOnMainThread
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

class SceneDataHandlerImpl : ISceneViewDataHandler {
    companion object {
        private const val TAG = "SceneDataHandlerImpl"
    }

    /**
     * Subscription from subscribeSceneDataList, disposed and cleared in unSubscribeSceneDataList.
     */
    private var mDisposable: Disposable? = null

    /**
     * Null before the first subscription and after unsubscribing; subscribeSceneDataList treats
     * null as a fresh subscription.
     */
    var mObservableEmitter: ObservableEmitter<List<SceneLabelData>>? = null

    /**
     * The reminder key is last scene name plus alias name plus "_scene_click_count". A stored
     * value below 1 is raised to 1, so repeated clicks write nothing more. A null entry puts
     * "null" into the key.
     */
    fun offSceneRemindAnimIfClicked(data: SceneLabelData) {
        SceneCommonUtil.mSceneGuideRunnable?.let {
            // 只要点击了场景功能就消除提醒
            ThreadUtil.instance.mainHandler.removeCallbacks(it)
        }
        // 场景提醒标志位初始为0,点击后设为1。
        PreferenceStore.let { preferenceStore ->
            if (preferenceStore.getInt("${SceneCommonUtil.mLastSceneName}${data.onlineEntryBean?.aliasName}_scene_click_count") < 1) {
                preferenceStore.putInt(
                    "${SceneCommonUtil.mLastSceneName}${data.onlineEntryBean?.aliasName}_scene_click_count",
                    1
                )
            }
        }
        // The fluid cloud reminder is marked only when the feature is not shielded and the entry
        // has a name.
        if (!CalvoVoFeatureOption.IS_SHIELD_FLUID_CLOUD) {
            data.onlineEntryBean?.name?.let { SceneCommonUtil.setFluidCloudRemindClicked(it) }
        }
    }

    /**
     * Always reports the click as handled. With a null entry, the only step taken is the log line.
     */
    override fun onItemClick(data: SceneLabelData): Boolean {
        // 点击情景入口数据上报
        DebugLog.d(TAG, "onItemClick ${data.text}")
        val onlineEntryBean = data.onlineEntryBean
        if (null != onlineEntryBean) {
            StatisticsHelper.onOverlayEventLaunchForSceneFunction(
                CalvoVoUtils.getTopComponentName()?.packageName, "scenePanel",
                onlineEntryBean.aliasName, onlineEntryBean.name,
                onlineEntryBean.availableBusinessPkgName
            )
        }
        onlineEntryBean?.let {
            // Launches with the component that SceneCommonUtil last recorded.
            FluidCloudAutoLaunch.launch(it, SceneCommonUtil.mLastSceneComponent)
            offSceneRemindAnimIfClicked(data)
        }
        return true
    }

    override fun subscribeSceneDataList(
        consumer: Consumer<List<SceneLabelData>>,
        resetRepeatCheck: Boolean
    ) {
        // Scenes count as enabled only when the setting equals 1. Otherwise the source emits no
        // list.
        val isSceneEnabled = CalvoVoSettingsValueProxy.getOverlayShowDynamic(App.sContext) == 1
        DebugLog.d(TAG, "subscribeSceneDataList isSceneEnabled:  $isSceneEnabled")
        // True on the first subscription or after unsubscribing. The repeat check is then reset as
        // if resetRepeatCheck were true.
        val isResubscribe = mObservableEmitter == null
        // No subscribeOn is applied, so the create block runs when the consumer subscribes,
        // capturing the emitter at that moment.
        mDisposable = Observable.create<List<SceneLabelData>> { emitter ->
            mObservableEmitter = emitter
            if (isSceneEnabled) {
                // The map is fetched on the main thread. If the resident process handler or the
                // map is null, nothing is emitted.
                runOnMainThread {
                    val sceneMap =
                        ViewDataHandlerImpl.mResidentProcessHandler?.getSceneEntriesMap(
                            resetRepeatCheck || isResubscribe
                        )
                    sceneMap?.apply {
                        SceneCommonUtil.setLastScene(sceneMap)
                        val curSceneName = sceneMap["SceneName"] as? String
                        val sceneFunctionList =
                            sceneMap["SceneFunctionList"] as? List<OnlineEntryBean>
                        // Text falls back from nameTranslated to name to empty, and the key from
                        // alias to empty. For example, an entry with no translation and name "X"
                        // gets text "X".
                        val list = sceneFunctionList?.map {
                            SceneLabelData(
                                text = it.nameTranslated ?: it.name ?: "",
                                key = it.aliasName ?: "",
                                onlineEntryBean = it
                            )
                        }
                        DebugLog.d(
                            TAG,
                            "subscribeSceneDataList,sceneName:$curSceneName SceneComponent:${SceneCommonUtil.mLastSceneComponent} sceneList：${list?.map { it.key }}"
                        )
                        // A missing or mistyped function list sends nothing, so the panel keeps
                        // its previous items.
                        if (list != null) {
                            mObservableEmitter?.onNext(list)
                        }
                    }
                }
            }
        }.onErrorReturn { t: Throwable ->
            DebugLog.d(TAG, "subscribeSceneDataList,onErrorReturn: ${t.message}")
            // Any error becomes one empty list, after which the stream completes.
            emptyList<SceneLabelData>()
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer)
    }

    /**
     * A null map is ignored. Emission is deferred through runDelayed and reads the emitter when it
     * runs, so unsubscribing first drops the list.
     */
    fun toNotifySceneChange(sceneMap: Map<Any, Any?>?) {
        if (sceneMap != null) {
            // The cast does not check the map's values.
            @Suppress("UNCHECKED_CAST")
            SceneCommonUtil.setLastScene(sceneMap as Map<Any, Any>)
            val curSceneName = sceneMap["SceneName"] as? String
            val sceneFunctionList = sceneMap["SceneFunctionList"] as? List<OnlineEntryBean>
            val list = sceneFunctionList?.map {
                SceneLabelData(
                    text = it.nameTranslated ?: it.name ?: "",
                    key = it.aliasName ?: "",
                    onlineEntryBean = it
                )
            }
            DebugLog.d(
                TAG,
                "toNotifySceneChange,sceneName:$curSceneName SceneComponent:${SceneCommonUtil.mLastSceneComponent} sceneList：${list?.map { it.key }}"
            )
            if (list != null) {
                runDelayed {
                    mObservableEmitter?.onNext(list)
                }
            }
        }
    }

    /**
     * Clearing the emitter makes the next subscribe count as a resubscribe. Dropping the guide
     * runnable stops offSceneRemindAnimIfClicked from removing a callback.
     */
    override fun unSubscribeSceneDataList(consumer: Consumer<List<SceneLabelData>>) {
        DebugLog.d(TAG, "unSubscribeSceneDataList ")
        mDisposable?.dispose()
        mDisposable = null
        mObservableEmitter = null
        SceneCommonUtil.mSceneGuideRunnable = null
    }
}
