/*
 * On subscription, stores the emitter in SceneDataHandlerImpl so later page checks can emit. It
 * removes any pending check and posts an immediate one only when checkNow is true.
 */
package com.oplus.models.dataHandlerImpls

import com.oplus.view.data.SceneLabelData
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

internal class SceneObservableSubscriber (private val checkNow: Boolean):ObservableOnSubscribe<List<SceneLabelData>> {
    //subsribeThread, 提交到Handler线程执行
    override fun subscribe(emitter: ObservableEmitter<List<SceneLabelData>>) {
        SceneDataHandlerImpl.mObservableEmitter = emitter
        if (checkNow) {
            SceneDataHandlerImpl.mSceneCheckHandler.removeCallbacks(SceneDataHandlerImpl.mPageChangeRunnable)
            SceneDataHandlerImpl.mSceneCheckHandler.post(SceneDataHandlerImpl.mPageChangeRunnable)
        }
    }
}
