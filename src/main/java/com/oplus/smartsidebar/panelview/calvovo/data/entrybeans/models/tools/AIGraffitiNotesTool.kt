/*
 * Defines a sidebar tool that opens the AI graffiti mode in whichever of the two note packages the
 * inherited mValidPkg holds. The split-screen intent and the click intent both target mValidPkg
 * with the same action, and both carry this app's package name in the path extra. The click intent
 * also adds a new-task flag and the note type, and is launched through AppPlatformUtils; any
 * exception is logged, not thrown. The tool is available when the feature flag and the base check
 * both hold, or when the debug property alone is set.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import app.res.DrawableIds
import app.res.StringIds
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.wrapper.os.SystemProperties

internal class AIGraffitiNotesTool(context: Context) : AbsTool(context) {

    companion object {
        private const val QUICK_NOTE_ALIAS = "ai_graffiti"

        private const val QUICK_NOTE_ACTION_AI_GRAFFITI = "action.nearme.note.aigraffiti"
        private const val QUICK_NOTE_TYPE = "NoteType"
        private const val QUICK_NOTE_TYPE_AI_GRAFFITI = 1
        private const val QUICK_NOTE_EXTRA_PATH = "path" //标识调用来源的参数
        private const val DEBUG_PROP_AI_GRAFFITI = "debug.oplus.smardsidebar.aigraffiti"
    }

    override fun getSplitPkgName(): String = mValidPkg

    override fun getPkgs(): Array<String> = arrayOf("com.coloros.note", "com.oneplus.note")

    override fun getNameRes(): Int = StringIds.coloros_ep_tool_ai_graffiti

    override fun getSplitIntent(): Intent {
        val intent = Intent()
        intent.setPackage(mValidPkg)
        intent.setAction(QUICK_NOTE_ACTION_AI_GRAFFITI)
        intent.putExtra(QUICK_NOTE_EXTRA_PATH, mContext.packageName)//用于标识调用来源
        return intent
    }

    override fun getIconRes(): Int = DrawableIds.coloros_ep_ai_graffiti_notes

    override fun getAlias(): String = QUICK_NOTE_ALIAS

    override fun getCategory(): Int = 1

    @SuppressLint("TooGenericExceptionCaught")
    override fun handle() {
        // The base handling runs before the launch is attempted.
        super.handle()
        DebugLog.i(TAG, "handle QuickNotesTool CLICK TYPE $mClickType")
        runCatching {
            val intent = Intent()
            intent.setAction(QUICK_NOTE_ACTION_AI_GRAFFITI)
            intent.setPackage(mValidPkg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(QUICK_NOTE_EXTRA_PATH, mContext.packageName)//用于标识调用来源
            // Only the click intent carries the note type; the split intent leaves it out.
            intent.putExtra(QUICK_NOTE_TYPE, QUICK_NOTE_TYPE_AI_GRAFFITI)
            AppPlatformUtils.startActivity(intent)
        }.onFailure {
            DebugLog.e(TAG, "error", it)
        }
    }

    override fun isToolAvailable(): Boolean {
        val isAiGraffitiSupport =
            CalvoVoFeatureOption.IS_AI_GRAFFITI_SUPPORT && super.isToolAvailable()
        val isDebug = SystemProperties.getBoolean(DEBUG_PROP_AI_GRAFFITI, false)
        DebugLog.d(TAG, "isToolAvailable() $isAiGraffitiSupport isDebug: $isDebug")
        // Example: with the feature flag off and the debug property true, this still returns true.
        return isAiGraffitiSupport || isDebug
    }
}
