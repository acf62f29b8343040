/*
 * Defines a sidebar tool that asks the direct service package to start its article summary
 * function. handle() runs the base handling first. It then builds an intent with the sidebar
 * action, the function extra and this app's package name as from_package. The intent is started as
 * a foreground service through App.sContext, and any failure is logged, not thrown. The tool is
 * offered only when CommonFeatureOption.sIsVersionExp, the AI tool flag and the base check all
 * hold.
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

class AiSummaryTool(context: Context) : AbsTool(context) {
    companion object {
        private const val AI_SUMMARY_PACKAGE = "com.coloros.colordirectservice"
        private const val AI_SUMMARY_ALIAS = "ai_summary"
        private const val AI_SUMMARY_ACTION = "oplus.intent.action.DIRECT_SIDEBAR_SERVICE"
        private const val AI_SUMMARY_EXTRA_KEY = "extra_entrance_function"
        private const val AI_SUMMARY_EXTRA_VALUE = "article_summary"

        //extra字段，表示包名和类名
        private const val SCENE_PACKAGE_EXTRA = "scene_package"
        private const val SCENE_CLASS_EXTRA = "scene_class"

        private const val AI_SUMMARY_SUPPORT_META_DATA = "support_sidebar_article_summary_value"
    }

    override fun getPkgs(): Array<String> {
        return arrayOf(AI_SUMMARY_PACKAGE)
    }

    override fun getAlias(): String {
        return AI_SUMMARY_ALIAS
    }

    override fun getCategory() = 1

    override fun getIconRes(): Int {
        return DrawableIds.coloros_ep_tool_ai_summary
    }

    override fun getNameRes(): Int {
        return StringIds.coloros_ep_ai_summary
    }

    override fun handle() {
        super.handle()
        DebugLog.i(this.TAG, "recognize_bgm CLICK TYPE $mClickType")
        runCatching {
            val intent = Intent(AI_SUMMARY_ACTION)
            intent.setPackage(validPkg);
            intent.putExtra(AI_SUMMARY_EXTRA_KEY, AI_SUMMARY_EXTRA_VALUE)
            intent.putExtra("from_package", App.sContext.packageName)
            App.sContext.startForegroundService(intent)
        }.onFailure {
            DebugLog.e(TAG, "error", it)
        }
    }

    override fun isToolAvailable(): Boolean {
        // Because && short-circuits, super.isToolAvailable() runs only when both flags are true.
        return CommonFeatureOption.sIsVersionExp && CalvoVoFeatureOption.IS_AI_TOOL_SUPPORT && super.isToolAvailable()
    }
}
