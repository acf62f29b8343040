package com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene

import app.res.DrawableIds
import app.res.StringIds
import com.coloros.common.App
import com.oplus.content.OplusFeatureConfigManager

/**
 * The video assistant scene entry: its bundled icon and title, and whether the device offers it.
 */
object SceneIconResource {
    private const val FEATURE_VIDEO_ASSISTANT = "oplus.software.sidebar.video_assistant"

    val holder: SceneIconResource
        get() = this

    fun getIconResId(): Int = DrawableIds.ic_file_video

    fun videoAssistantTitle(): String = App.sContext.getString(StringIds.video_scene_title)

    fun isVideoAssistantEnabled(): Boolean =
        OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_VIDEO_ASSISTANT)
}
