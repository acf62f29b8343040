/*
 * Provides the background-music recognition sidebar tool, which starts a foreground service in
 * com.coloros.colordirectservice with extra_entrance_function set to "recognize_bgm". The tool is
 * offered only on builds without sIsVersionExp, when the inherited availability check passes and
 * the package declares the enable_sidebar_bgm_os16 metadata. handle runs super.handle() first and
 * logs, rather than rethrows, any failure to start the service.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools

import android.content.Context
import android.content.Intent
import app.res.DrawableIds
import app.res.StringIds
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils

class RecognizeBgMusicTool @JvmOverloads constructor(context: Context?) : AbsTool(context) {
    override fun getAlias(): String = RECOGNIZE_BGM_ALIAS
    override fun getCategory(): Int = 1
    override fun getNameRes(): Int = StringIds.coloros_ep_identify_bg_music
    override fun getIconRes(): Int = DrawableIds.coloros_ep_tool_recognize_bgm
    override fun getPkgs(): Array<String> = arrayOf("com.coloros.colordirectservice")

    override fun isToolAvailable(): Boolean {
        // The && chain short-circuits left to right: builds with sIsVersionExp return false
        // without calling super or reading metadata, and a false result from super skips the
        // metadata lookup.
        return if (!CommonFeatureOption.sIsVersionExp && super.isToolAvailable()
            && CalvoVoUtils.isMetaDataSupportByPackage("com.coloros.colordirectservice", RECOGNIZE_BGM_META_DATA)
        ) {
            true
        } else false
    }

    override fun handle() {
        super.handle()
        DebugLog.i(TAG, "$RECOGNIZE_BGM_ALIAS CLICK TYPE $mClickType")
        try {
            Intent(RECOGNIZE_BGM_ACTION).apply {
                setPackage(validPkg)
                // Same action and key as ReadArticleTool; the value "recognize_bgm" is what
                // distinguishes this request.
                putExtra(RECOGNIZE_BGM_EXTRA_KEY, RECOGNIZE_BGM_EXTRA_VALUE)
                putExtra("from_package", App.sContext.packageName)
                App.sContext.startForegroundService(this)
            }
        } catch (exception: Throwable) {
            // Catches Throwable, so an error from startForegroundService never propagates out of
            // handle.
            DebugLog.e(TAG, "error", exception)
        }
    }

    companion object {
        private const val RECOGNIZE_BGM_META_DATA = "enable_sidebar_bgm_os16"
        private const val RECOGNIZE_BGM_ALIAS = "recognize_bgm"
        private const val RECOGNIZE_BGM_ACTION = "oplus.intent.action.DIRECT_SIDEBAR_SERVICE"
        private const val RECOGNIZE_BGM_EXTRA_KEY = "extra_entrance_function"
        private const val RECOGNIZE_BGM_EXTRA_VALUE = "recognize_bgm"
    }
}
