/*
 * Takes each scene label list and posts it to the panel, delayed by FRESH_DELAY_FOR_PANEL_BACK
 * while the panel is moving and otherwise run without delay. Any earlier post still pending is
 * removed first, so only the newest list gets applied.
 */
package com.oplus.view.calvovo

import b.a.a.e.d_2
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.SceneLabelData

internal class SceneDataObserver(val panelView: UserPanelView) : d_2<List<SceneLabelData>> {
    override fun accept(t: List<SceneLabelData>) {
        val delay = if (panelView.stateProvider?.isOnPanelMoving() == true) {
            panelView.FRESH_DELAY_FOR_PANEL_BACK
        } else 0L
        DebugLog.d("UserPanelView", "setSceneData ${t.joinToString()} delay:$delay")
        panelView.mSceneShowDelayRunnable?.let { panelView.removeCallbacks(it) }
        panelView.mSceneShowDelayRunnable = SceneDataRunnable(this, t)
        panelView.postDelayed(panelView.mSceneShowDelayRunnable, delay)
    }
}
