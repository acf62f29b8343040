/*
 * Hands scene lists to subscribed observers; by default clicks and remind animations do nothing
 * and return false.
 */
package com.oplus.view.interfaces

import com.oplus.view.data.SceneLabelData
import x9.c_2

interface ISceneViewDataHandler {

    fun subscribeSceneDataList(observer: c_2<List<SceneLabelData>>, remindByRope: Boolean = false)

    fun unSubscribeSceneDataList(observer: c_2<List<SceneLabelData>>)

    fun onItemClick(data: SceneLabelData): Boolean = false

    fun showSceneRemindAnim(show: (anim: Any) -> Boolean): Boolean = false
}
