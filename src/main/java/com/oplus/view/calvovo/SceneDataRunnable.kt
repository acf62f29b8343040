/*
 * Applies the captured scene list to the panel, then recomputes the panel's user list zone height.
 */
package com.oplus.view.calvovo

import com.oplus.view.data.SceneLabelData

internal class SceneDataRunnable(
    private val owner: SceneDataObserver,
    private val list: List<SceneLabelData>
) : Runnable {
    override fun run() {
        this.owner.panelView.setSceneData(this.list)
        this.owner.panelView.refreshUserListDataZoneHeight()
    }
}
