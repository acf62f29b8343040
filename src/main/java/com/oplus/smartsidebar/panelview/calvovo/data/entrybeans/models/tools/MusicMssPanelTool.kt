/*
 * Opens a music panel by starting a foreground service in the media controller package. It passes
 * the package and class of the current front app as scene extras. The tool is offered only on
 * non-exp builds where that package answers the panel action and the disable feature is not
 * reported.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools

import app.res.DrawableIds
import app.res.StringIds

import android.content.Context
import android.content.Intent

import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

class MusicMssPanelTool(context: Context) : AbsTool(context) {

    override fun getCategory() = 1
    override fun getAlias() = MSS_PANEL_ALIAS
    override fun getIconRes() = DrawableIds.coloros_ep_tool_music_msspanel
    override fun getNameRes() = StringIds.coloros_ep_music_msspanel
    override fun getPkgs() = arrayOf(MSS_PANEL_PACKAGE)

    override fun handle() {
        super.handle()

        DebugLog.i(TAG, "music_mss_panel CLICK TYPE $mClickType")

        try {
            Intent(MSS_PANEL_ACTION).apply {
                setPackage(validPkg)
                putExtra("from_package", App.sContext.packageName)

                // The front page is chosen from all top-app info; when none is found, both extras
                // are sent as empty strings, so the receiver always gets both keys.
                val topApp = CalvoVoUtils.getFrontPageInfoForScene(CalvoVoUtils.getAllTopAppInfo(), null)
                putExtra(SCENE_PACKAGE_EXTRA, topApp?.packageName ?: "")
                putExtra(SCENE_CLASS_EXTRA, topApp?.className ?: "")

                App.sContext.startForegroundService(this)
            }
        } catch (e: Throwable) {
            DebugLog.e(TAG, "error", e)
        }
    }

    /**
     * Availability checks the fixed MSS_PANEL_PACKAGE rather than validPkg. The cheap flag is
     * tested first and the content-resolver query last, and the tool is hidden when g returns true
     * for MSS_PANEL_DISABLE_FEATURE.
     */
    override fun isToolAvailable() = !CommonFeatureOption.sIsVersionExp
        && CalvoVoUtils.isAppActionAvailable(MSS_PANEL_PACKAGE, MSS_PANEL_ACTION, false)
        && !AppFeatureProviderUtils.g(App.sContext.contentResolver, MSS_PANEL_DISABLE_FEATURE)

    companion object {
        private const val MSS_PANEL_ALIAS = "music_mss_panel"
        private const val MSS_PANEL_ACTION = "com.oplus.intent.action.ACTION_MSS_PANEL"
        private const val MSS_PANEL_PACKAGE = "com.oplus.smartmediacontroller"
        private const val MSS_PANEL_DISABLE_FEATURE = "com.oplus.smartmediacontroller.track_splitter_disable"
        private const val SCENE_PACKAGE_EXTRA = "scene_package"
        private const val SCENE_CLASS_EXTRA = "scene_class"
    }
}
