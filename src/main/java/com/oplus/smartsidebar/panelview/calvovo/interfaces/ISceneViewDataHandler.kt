/*
 * Contract for pushing scene label lists to RxJava Consumer subscribers. The click and
 * remind-animation hooks return false by default, so implementers must opt in.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

import com.oplus.smartsidebar.panelview.calvovo.data.SceneLabelData
import io.reactivex.rxjava3.functions.Consumer as ListSubscriber

interface ISceneViewDataHandler {
    fun subscribeSceneDataList(subscriber: ListSubscriber<List<SceneLabelData>>, diff: Boolean = false)
    fun unSubscribeSceneDataList(subscriber: ListSubscriber<List<SceneLabelData>>)
    fun onItemClick(data: SceneLabelData): Boolean = false
    fun showSceneRemindAnim(show: (Any) -> Boolean): Boolean = false
}
