/*
 * Works out which app page is in front, turns it into scene data for the sidebar, and may then
 * schedule automatic launches of scene tools or fluid cloud reminders. notifySceneChange checks
 * the settings gates and posts one shared runnable to a background handler thread. That runnable
 * calls getCurrentSceneData, passes the result to ResidentDataManager and, only when the last
 * caller asked for it, calls scheduleAutoLaunch. The last checked package and class make repeated
 * checks of the same page return null until clearLastCheckedClass or reset clears the class.
 * Launched fluid cloud cards are kept in fluidCloudCards so that a later click can open their
 * entry or removeFluidCloudCards can dismiss them all.
 */
package com.oplus.smartsidebar.permanent.models

import android.content.ComponentName
import android.os.Handler
import android.os.HandlerThread
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.Consts
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene.SceneCommonUtil
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean
import com.oplus.smartsidebar.permanent.repository.datafusion.OnLineDataFusionManager
import com.oplus.smartsidebar.utils.FluidCloudAutoLaunch
import com.oplus.smartsidebar.utils.SceneDeviceStatusUtil
import com.oplus.smartsidebar.utils.runOnMainThread

object SceneDataManager {
    private const val TAG = "SceneDataManager"

    /**
     * Created on first use, with the thread started before its looper is read. The page-change
     * runnable and the delayed auto launches run here one at a time.
     */
    private val sceneCheckHandler by lazy {
        val ht = HandlerThread("SidebarSceneCheckThread", 10)
        ht.start()
        Handler(ht.looper)
    }

    /**
     * There is a single instance so that notifySceneChange can remove a pending copy before it
     * posts again, which folds a burst of calls into one check. A tip is due only when the scene
     * name is not blank and that scene has not been reminded yet.
     */
    private val pageChangeRunnable by lazy {
        Runnable {
            getCurrentSceneData(true)?.let { sceneData ->
                val shouldTip =
                    (sceneData["SceneName"] as? String).let { sceneName ->
                        !sceneName.isNullOrBlank() && !SceneCommonUtil.hasSceneReminded(sceneName)
                    }
                ResidentDataManager.updateSceneData(sceneData, shouldTip)
                //get has scene func or not
                hasSceneFunctionList = (sceneData["SceneFunctionList"] as? List<*>).let {
                    !(it.isNullOrEmpty())
                }
                // This holds the flag from the most recent notifySceneChange call, not from the
                // call that queued this run.
                if (shouldNotifySceneChange) {
                    scheduleAutoLaunch(sceneData)
                }
            }
        }
    }

    /**
     * These hold the page from the last check. Clearing only the class is enough to make the next
     * check of the same page count as new.
     */
    private var lastCheckedClass: String? = ""
    private var lastCheckedPackage: String? = ""
    /**
     * If one of these is in front while the last scene had functions, getCurrentSceneData returns
     * null, so the scene shown underneath stays in place.
     */
    private val transparentActivities = arrayOf(
        "com.coloros.translate.engine.asr.SubtitleRecordPermissionActivity",
        "com.android.systemui.media.MediaProjectionPermissionActivity",
        "com.oplus.screenrecorder.MainActivity",
        "com.android.permissioncontroller.permission.ui.GrantPermissionsActivity"
    )
    private var hasSceneFunctionList = false
    private var shouldNotifySceneChange = false
    //for fluid cloud autoLaunch
    //key: card id  value: (second part of the launch info, OnlineEntryBean)
    private val fluidCloudCards = HashMap<String, Pair<String, OnlineEntryBean>>()

    /**
     * The action depends on autoInfo.first, and any value other than the two compared here does
     * nothing. For the intent case, autoInfo.second must split on "#" into exactly two parts, for
     * example "card1#x" gives id "card1" and "x". Any other part count is ignored.
     */
    private fun performAutoLaunch(
        autoInfo: Pair<String, String>,
        onlineInfo: OnlineEntryBean,
        componentNameForPanelBar: ComponentName?,
        sceneName: String?
    ) {
        if (autoInfo.first == "autoLaunchBySetting.") {
            DebugLog.d(TAG, "performAutoLaunchTool ${onlineInfo.aliasName}")
            FluidCloudAutoLaunch.launchTool(onlineInfo, componentNameForPanelBar)
        } else if (autoInfo.first == "autoLaunchFluidCloudByIntent") {
            //here to check has Function Running or not
            if (SceneDeviceStatusUtil.isFluidCloudCardProcessRunning(onlineInfo.availableBusinessPkgName)) {
                DebugLog.d(TAG, "fluidCloud will don't launch case function is running")
            } else {
                val launchInfo = autoInfo.second.split("#")
                if (launchInfo.size == 2) {
                    try {
                        FluidCloudAutoLaunch.launchFluidCloudRemind(launchInfo[0], launchInfo[1])
                        // The frequency update and the card record happen only if the launch call
                        // returns without throwing.
                        SceneCommonUtil.updateFluidCloudRemindFrequency(sceneName, onlineInfo)
                        // The card is recorded under its id so that onFluidCloudCardClick and
                        // removeFluidCloudCards can find it later.
                        fluidCloudCards[launchInfo[0]] = Pair(launchInfo[1], onlineInfo)
                        DebugLog.d(TAG, "fluidCloud launchFluidCloudRemind ${onlineInfo.aliasName} $launchInfo")
                    } catch (e: Exception) {
                        DebugLog.e(TAG, "launchFluidCloudRemind", e)
                    }
                }
            }
        }
    }

    /**
     * It first cancels pending launches posted with the "supportAutoLaunch" token and dismisses
     * cards already shown, so only the current scene's launches remain. Nothing is scheduled
     * unless ScenePageExtra contains "supportAutoLaunch".
     */
    private fun scheduleAutoLaunch(sceneData: MutableMap<Any, Any>?,) {
        sceneData?.let {
            sceneCheckHandler.removeCallbacksAndMessages("supportAutoLaunch")
            removeFluidCloudCards()
            val sceneName = (sceneData["SceneName"] as? String)
            val componentNameForPanelBar = sceneData["SceneComponent"] as? ComponentName
            val pageExtra = sceneData["ScenePageExtra"] as? String
            val hasFunctionList =
                (sceneData["SceneGuidance"] as? Int)?.let { it == 1 } == true
            if (pageExtra?.contains("supportAutoLaunch") == true) {
                //to check meet common  conditions to autoLaunch or not
                //to check sceneHint has showed /clicked  first if has scene function,then check
                if (!SceneCommonUtil.isMeetSceneRemindCommonCondition() ||
                    (hasFunctionList && !SceneCommonUtil.hasSceneReminded(sceneName))
                ) {
                    DebugLog.d(TAG, "not meet autoLaunch conditions")
                    return
                }
                val sceneFunList = sceneData["SceneFunctionList"] as? List<OnlineEntryBean>
                if (!sceneFunList.isNullOrEmpty()) {
                    for (entry in sceneFunList) {
                        // Each entry that has launch info gets its own post, 10 seconds later.
                        // Fluid cloud entries must also pass the shield, clicked and frequency
                        // checks, and return@let skips only that entry.
                        FluidCloudAutoLaunch.getAutoLaunchInfo(entry)?.let { autoInfo ->
                            DebugLog.d(TAG, "fluidCloud has AutoLaunchInfo! ${entry.aliasName} -> $autoInfo")
                            //to check Conditions only for fluidCloudRemind
                            if (autoInfo.first == "autoLaunchFluidCloudByIntent") {
                                if (CalvoVoFeatureOption.IS_SHIELD_FLUID_CLOUD) {
                                    DebugLog.d(TAG, "fluidCloud will don't launch case confidential")
                                    return@let
                                }
                                //the function must be clicked before
                                if (!SceneCommonUtil.hasSceneFunctionClicked(sceneName, entry)) {
                                    DebugLog.d(TAG, "fluidCloud will don't launch case has not clicked" )
                                    return@let
                                }
                                //shouldCheckFrequency
                                if (!SceneCommonUtil.checkFluidCloudRemindFrequency(sceneName, entry)) {
                                    DebugLog.d(TAG, "fluidCloud will don't launch case failure to meet frequency conditions")
                                    return@let
                                }
                            }
                            sceneCheckHandler.postDelayed({
                                performAutoLaunch(autoInfo, entry, componentNameForPanelBar, sceneName)
                            }, "supportAutoLaunch", 10_000L)
                        }
                    }
                }
            } else {
                DebugLog.d(TAG, "scene not supported autoLaunch")
            }
        }
    }

    fun isNotLauncherPackage() = lastCheckedPackage != Consts.PKG_LAUNCHER

    /**
     * It returns null when there are no scenes, when a transparent activity covers a scene that
     * has functions, or when the package and class match the last check. Otherwise it records the
     * page, builds its config and tells the float bar.
     */
    fun getCurrentSceneData(isPageChanged: Boolean): MutableMap<Any, Any>? {
        if (OnLineDataFusionManager.hasScenes()) {
            CalvoVoUtils.getFrontPageInfoForScene(
                CalvoVoUtils.getAllTopAppInfo(),
                ComponentName("NULL", "NULL")
            ).let { frontPageInfo ->
                if (hasSceneFunctionList && transparentActivities.contains(frontPageInfo?.className)) {
                    DebugLog.d(TAG, "toNotifySceneChange return case transParent activity")
                    return null
                }
                DebugLog.d(
                    TAG,
                    "toNotifySceneChange: ${CalvoVoUtils.formatPkgName(frontPageInfo?.className)} lastCheckedClass: $lastCheckedClass"
                )
                val hasSamePackage = lastCheckedPackage == frontPageInfo?.packageName
                val hasSameClass = lastCheckedClass == frontPageInfo?.className
                if (!hasSameClass || !hasSamePackage) {
                    lastCheckedClass = frontPageInfo?.className
                    lastCheckedPackage = frontPageInfo?.packageName
                    val sceneData = frontPageInfo?.let {
                        // On a temporary status failure the callback clears the last class, so the
                        // next check of this page is not dropped as a repeat.
                        OnLineDataFusionManager.buildComponentConfig(it) {
                            DebugLog.d(TAG, "removeRepeatSceneCheck case temporaryStatusFail")
                            clearLastCheckedClass()
                        }
                    }

                    // The value falls back to false when the key is missing or is not a Boolean.
                    // With isPageChanged true, a new class in the same package gives
                    // needUpdateFloatBarShow = !isSceneInWholePackage, so a whole-package scene
                    // skips the bar update. A new package gives true.
                    val isSceneInWholePackage: Boolean = (sceneData?.getOrDefault("IsWholePackage", false) as? Boolean) ?: false
                    val hasSceneFunctionList = OnLineDataFusionManager.hasFunctionList(sceneData)
                    //to check whether need update barShow ,like has no support App while hideBar before, we should update barShow
                    val needUpdateFloatBarShow =
                        isPageChanged && if (hasSameClass && hasSamePackage) {
                            //now it`s repeat call on dataFusion when stay same scene
                            false
                        } else if (hasSamePackage) {
                            // now to ignore packagePages change
                            !isSceneInWholePackage
                        } else {
                            true
                        }
                    DebugLog.w(TAG, "toNotifySceneChange isSceneInWholePackage:$isSceneInWholePackage " +
                        "hasSceneFunctionList:$hasSceneFunctionList " +
                        "needUpdateFloatBarShow:$needUpdateFloatBarShow")
                    // The float bar update is posted to the main thread through runOnMainThread.
                    runOnMainThread {
                        DisplayDataManager.floatBarView?.toUpdateBarSceneState(hasSceneFunctionList, needUpdateFloatBarShow)
                    }
                    @Suppress("UNCHECKED_CAST")
                    return sceneData as MutableMap<Any, Any>?
                }
                DebugLog.d(TAG, "will not notifySceneChange! because repeatCheck")
            }
        } else {
            // Clearing the class here means that once scenes exist, the page now in front is
            // checked again rather than skipped as a repeat.
            clearLastCheckedClass()
            DebugLog.w(TAG, "will not notifySceneChange! because has no SceneInfos")
        }
        return null
    }

    /**
     * It forgets recorded cards without calling removeFluidCloudRemind for them. It also cancels
     * every pending callback on the handler, both queued page checks and delayed launches.
     */
    fun reset() {
        clearLastCheckedClass()
        fluidCloudCards.clear()
        sceneCheckHandler.removeCallbacksAndMessages(null)
    }
    //fun is for launch FluidCloud fuction
    fun onFluidCloudCardClick(fluidCloudCardId: String) {
        var hasFind = false
        fluidCloudCards[fluidCloudCardId]?.let {
            hasFind = true
            DebugLog.d(TAG, "fluidCloud card click,name:${it.second?.name}")
            SceneCommonUtil.setFluidCloudRemindClicked(it.second?.name ?: "")
            FluidCloudAutoLaunch.launchOnlineEntry(it.second)
            removeFluidCloudCards()
            return
        }
        if (!hasFind) {
            DebugLog.e(TAG, "fluidCloud not find onlineInfo,id:$fluidCloudCardId")
        }
    }

    fun removeFluidCloudCards() {
        if (fluidCloudCards.isNotEmpty()) {
            DebugLog.d(TAG, "fluidCloud onFluidCloudCardRemove")
            for ((id, value) in fluidCloudCards) {
                // Each reminder is removed with its card id and the stored second launch part. The
                // map is emptied only after the loop, which avoids changing it while iterating.
                FluidCloudAutoLaunch.removeFluidCloudRemind(id, value.first, true)
            }
            fluidCloudCards.clear()
        }
    }

    fun clearLastCheckedClass() {
        lastCheckedClass = ""
    }

    /**
     * The declaration status and the dynamic overlay setting must both equal 1, and the global
     * sidebar must be enabled. Passing keepLastChecked as false forces the same page to be checked
     * again.
     */
    fun notifySceneChange(keepLastChecked: Boolean = true, shouldNotify: Boolean = false) {
        if (CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(App.sContext) != 1) {
            DebugLog.d(TAG, "toNotifySceneChange return case userKnown is not agree")
            return
        }
        if (CalvoVoSettingsValueProxy.getOverlayShowDynamic(App.sContext) != 1) {
            DebugLog.d(TAG, "toNotifySceneChange return case ShowDynamic is off")
            return
        }
        if (!DisplayDataManager.isGlobalSideBarEnable) {
            DebugLog.d(TAG, "toNotifySceneChange return case floatbar is global disabled")
            return
        }
        if (!keepLastChecked) {
            clearLastCheckedClass()
        }
        shouldNotifySceneChange = shouldNotify
        // Removing before posting leaves at most one page check waiting in the queue.
        sceneCheckHandler.removeCallbacks(pageChangeRunnable)
        sceneCheckHandler.post(pageChangeRunnable)
    }
}
