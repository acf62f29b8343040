/*
 * Pushes a fixed scene list to the stored emitter, doing nothing when none is stored.
 */
package com.oplus.models.dataHandlerImpls

import com.oplus.view.data.SceneLabelData

internal class SceneListNotifier(private val list:List<SceneLabelData>) {
    fun notifySceneList() {
        SceneDataHandlerImpl.mObservableEmitter?.onNext(list)
    }
}
