/*
 * Turns any stream error into a logged message and an empty scene list, so the consumer receives
 * no labels instead of an error.
 */
package com.oplus.models.dataHandlerImpls

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import io.reactivex.rxjava3.functions.Function

internal class SubscribeErrorHandler: Function<Throwable, List<SceneLabelData>> {
    companion object {
        val SINGLETON = SubscribeErrorHandler()
    }

    override fun apply(throwable: Throwable): List<SceneLabelData> {
        DebugLog.d("SceneDataHandlerImpl", "subscribeSceneDataList,onErrorReturn: " + throwable.message)
        return ArrayList()
    }
}
