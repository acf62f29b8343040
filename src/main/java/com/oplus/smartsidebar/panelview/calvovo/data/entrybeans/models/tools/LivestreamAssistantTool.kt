/*
 * Opens the livestream assistant panel by starting a foreground service in the media controller
 * package. The tool is available only when the feature flag is set and the base availability check
 * also passes.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools

import app.res.DrawableIds
import app.res.StringIds

import android.content.Context
import android.content.Intent

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption

class LivestreamAssistantTool(context: Context) : AbsTool(context) {

    override fun getCategory() = 1
    override fun getAlias() = LIVE_STREAM_ALIAS
    override fun getIconRes() = DrawableIds.coloros_ep_tool_livestream
    override fun getNameRes() = StringIds.coloros_ep_livestream
    override fun getPkgs() = arrayOf(LIVE_STREAM_PACKAGE)

    override fun handle() {
        super.handle()

        DebugLog.i(TAG, "livestream_assistant CLICK TYPE $mClickType")

        try {
            // The intent targets validPkg and carries this app's package as from_package; the
            // service is started from inside apply, once the extras are set.
            Intent(LIVE_STREAM_ACTION).apply {
                setPackage(validPkg)
                putExtra("from_package", App.sContext.packageName)

                App.sContext.startForegroundService(this)
            }
        } catch (e: Throwable) {
            DebugLog.e(TAG, "error", e)
        }
    }

    /**
     * The feature flag is checked first, so the base check runs only on builds that have the
     * feature.
     */
    override fun isToolAvailable() =
        CalvoVoFeatureOption.IS_LIVE_STREAM_FEATURE_SUPPORT
            && super.isToolAvailable()

    companion object {
        private const val LIVE_STREAM_ALIAS = "livestream_assistant"
        private const val LIVE_STREAM_ACTION = "com.oplus.intent.action.ACTION_LSS_PANEL"
        private const val LIVE_STREAM_PACKAGE = "com.oplus.smartmediacontroller"
    }
}
