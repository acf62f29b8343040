/*
 * Runnable that passes a captured scene list to the panel's setSceneData whenever it runs.
 */
package com.oplus.view.calvovo.userpanel

class UserPanelViewSceneDataTask(
    private val panel: UserPanelView,
    private val list: List<SceneData>
) : Runnable {
    override fun run() {
        panel.setSceneData(list)
    }
}
