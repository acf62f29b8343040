/*
 * Runs on the scene-check handler thread to read the current front page and turn its scene entries
 * into SceneLabelData, skipping pages already checked. It writes the last-checked, last-scene and
 * scene-name fields of SceneDataHandlerImpl, which showSceneRemindAnim and SceneRemindRunnable
 * later read, and then emits the list through SceneListNotifier.
 */
package com.oplus.models.dataHandlerImpls

import android.content.ComponentName
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.repository.local.SceneRepository
import com.oplus.utils.runDelayed
import com.oplus.view.data.SceneLabelData

internal class PageChangeRunnable : Runnable {
     companion object {
         /**
          * One shared instance, so removeCallbacks on the handler can match and drop an earlier
          * pending post of it.
          */
         val CHECK_TASK = PageChangeRunnable()
     }
    override fun run() {
        // With no scene data loaded, the last class is cleared so the next run with data is not
        // treated as a repeat, and nothing is emitted.
        if (!SceneRepository.hasSceneInfos()) {
            SceneDataHandlerImpl.removeRepeatSceneCheck()
            DebugLog.d(SceneDataHandlerImpl.TAG,"will not notifySceneChange! because has no SceneInfos")
            return
        }
        val newTopComponentName = CalvoVoUtils.getFrontPageInfoForScene(
                CalvoVoUtils.getAllTopAppInfo(),
                ComponentName(SceneDataHandlerImpl.EMPTY_CHAR, SceneDataHandlerImpl.EMPTY_CHAR))
        DebugLog.d(SceneDataHandlerImpl.TAG, "toNotifySceneChange: " +
                CalvoVoUtils.formatPkgName(newTopComponentName?.className) +
                " lastCheckedClass: " + SceneDataHandlerImpl.mLastCheckedClass)

        // The same class as the last run means the page has not changed, so nothing is emitted
        // again; removeRepeatSceneCheck sets the value to "" to force a new pass.
        if (SceneDataHandlerImpl.mLastCheckedClass == newTopComponentName?.className) {
            DebugLog.d(SceneDataHandlerImpl.TAG,"will not notifySceneChange! because repeatCheck")
            return
        }
        SceneDataHandlerImpl.mLastCheckedClass = newTopComponentName?.className
        SceneDataHandlerImpl.mLastCheckedPackage = newTopComponentName?.packageName
        val sceneList: MutableList<SceneLabelData> = mutableListOf<SceneLabelData>()
        newTopComponentName?.let {
            DebugLog.d(SceneDataHandlerImpl.TAG,
                "current getTopComponentName = ${CalvoVoUtils.formatPkgName(
                    it.packageName)}#${
                    CalvoVoUtils.formatPkgName(
                        it.className)}")
            val sceneInfo = SceneRepository.getSceneInfo(it)
            SceneDataHandlerImpl.mLastSceneName = sceneInfo.first
            // Each bean becomes a label whose name is nameTranslated, then name, then an empty
            // string; aliasName falls back to an empty string.
            sceneList.addAll(sceneInfo.second.map { bean ->
                SceneLabelData(
                    bean.nameTranslated ?: bean.name ?: "", bean.aliasName ?:"", bean)
            })
        }
        if (sceneList.isNotEmpty()) {
            DebugLog.d(SceneDataHandlerImpl.TAG, "is Scene Page! sceneName=" + SceneDataHandlerImpl.mLastSceneName +
                    " sceneList=${sceneList.map{ it.key }.toString()}")
            // Only scene pages update mLastScenePackage, so reminders stay tied to the last page
            // that had scenes.
            SceneDataHandlerImpl.mLastScenePackage = SceneDataHandlerImpl.mLastCheckedPackage
            SceneDataHandlerImpl.checkEnableFloatBarColorChange(
                    SceneDataHandlerImpl.mLastCheckedPackage, SceneDataHandlerImpl.mLastCheckedClass)
        }else {
            DebugLog.d(SceneDataHandlerImpl.TAG, "is not Scene Page! ")
        }
        // The list is handed on even when it is empty, so subscribers can clear labels on a
        // non-scene page.
        runDelayed { SceneListNotifier(sceneList).notifySceneList() }
    }
}
