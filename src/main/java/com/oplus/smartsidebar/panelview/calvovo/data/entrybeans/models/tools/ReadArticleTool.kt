/*
 * Provides the read-article sidebar tool, which starts a foreground service in
 * com.coloros.colordirectservice with extra_entrance_function set to "read_article". The name and
 * icon both switch to their "_new" variants when that package supports the support_ai_podcast
 * metadata, so they always change together. Availability follows a different rule on builds with
 * sIsVersionExp set and on builds without it. The init block turns on the inherited
 * mEnableLabelChanged flag before any other member is used.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools

import android.content.Context
import android.content.Intent
import app.res.DrawableIds
import app.res.StringIds
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoUtils

class ReadArticleTool @JvmOverloads constructor(context: Context?) : AbsTool(context) {
    init {
        mEnableLabelChanged = true
    }

    override fun getAlias(): String = READ_ARTICLE_ALIAS
    override fun getCategory(): Int = 1
    override fun getNameRes(): Int {
        // Evaluated on each call, so the label reflects the package's metadata at the time it is
        // read.
        return if (CalvoVoUtils.isMetaDataSupportByPackage("com.coloros.colordirectservice", READ_ARTICLE_AI_PODCAST_META_DATA)) {
            StringIds.coloros_ep_read_article_new
        } else StringIds.coloros_ep_read_article
        
    }

    override fun getIconRes(): Int {
        return if (CalvoVoUtils.isMetaDataSupportByPackage("com.coloros.colordirectservice", READ_ARTICLE_AI_PODCAST_META_DATA)) {
            DrawableIds.coloros_ep_tool_read_article_new
        } else DrawableIds.coloros_ep_tool_read_article
    }

    override fun getPkgs(): Array<String> = arrayOf("com.coloros.colordirectservice")

    override fun handle() {
        super.handle()
        DebugLog.i(TAG, "$READ_ARTICLE_ALIAS CLICK TYPE $mClickType")
        try {
            // RecognizeBgMusicTool uses this same action and key; only the extra_entrance_function
            // value differs between the two intents.
            Intent(READ_ARTICLE_ACTION).apply {
                setPackage(validPkg)
                putExtra(READ_ARTICLE_EXTRA_KEY, READ_ARTICLE_EXTRA_VALUE)
                putExtra("from_package", App.sContext.packageName)
                // Any exception from starting the service is caught below and only logged.
                App.sContext.startForegroundService(this)
            }
        } catch (exception: Throwable) {
            DebugLog.e(TAG, "error", exception)
        }
    }

    /**
     * Traced cases: a build without sIsVersionExp whose package has com.direct.tts.enable returns
     * true without consulting super. A build with sIsVersionExp and IS_AI_TOOL_SUPPORT defers to
     * super.isToolAvailable(). Any other combination returns false, such as a build without
     * sIsVersionExp that lacks the metadata, or a build with sIsVersionExp without AI tool
     * support.
     */
    override fun isToolAvailable(): Boolean {
        return if (!CommonFeatureOption.sIsVersionExp
            && CalvoVoUtils.isMetaDataSupportByPackage("com.coloros.colordirectservice", READ_ARTICLE_META_DATA)
        ) {
            true
        } else if (CommonFeatureOption.sIsVersionExp && CalvoVoFeatureOption.IS_AI_TOOL_SUPPORT) {
            super.isToolAvailable()
        } else false
    }

    companion object {
        private const val READ_ARTICLE_AI_PODCAST_META_DATA = "support_ai_podcast"
        private const val READ_ARTICLE_META_DATA = "com.direct.tts.enable"
        private const val READ_ARTICLE_ALIAS = "read_article"
        private const val READ_ARTICLE_ACTION = "oplus.intent.action.DIRECT_SIDEBAR_SERVICE"
        private const val READ_ARTICLE_EXTRA_KEY = "extra_entrance_function"
        private const val READ_ARTICLE_EXTRA_VALUE = "read_article"
    }
}
