/*
 * Toggles GT mode from the sidebar: handle reads the current state and writes its opposite. The
 * tool is offered only when GT mode is supported and the brand check passes.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools

import app.res.DrawableIds
import app.res.StringIds

import android.content.Context

import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.RealmeUtils
import com.oplus.smartsidebar.panelview.calvovo.utils.GtUtil
import com.oplus.smartsidebar.utils.ThreadUtil

class GTModelTool(context: Context) : AbsTool(context) {
    override fun getCategory() = 1
    override fun getAlias() = GT_TOOL_ALIAS
    override fun getIconRes() = DrawableIds.coloros_ep_tool_gt_model
    override fun getNameRes() = StringIds.sidebar_settings_gt_mode
    override fun getPkgs() = arrayOf(GT_MODEL_ACTION)

    override fun handle() {
        super.handle()
        // The read and the write run in one posted IO task, so they stay in order; if either
        // throws, the error is only logged.
        ThreadUtil.getIOHandler().post {
            try {
                val isOpen = GtUtil.isGTModeOn(mContext)
                DebugLog.d(TAG, "Switch GT mode from " + isOpen + " to " + !isOpen)
                GtUtil.switchGtMode(mContext, !isOpen)
            } catch (e: Exception) {
                DebugLog.e(TAG, "handle GT mode switch error", e)
            }
        }
    }

    override fun isToolAvailable(): Boolean {
        // Both conditions must hold; the result is logged on every availability query.
        val isAvailable = GtUtil.isSupportGtMode() && RealmeUtils.isRealmeBrand()
        DebugLog.d(TAG, "isToolAvailable: $isAvailable")
        return isAvailable
    }

    companion object {
        private const val GT_TOOL_ALIAS = "gt_mode"
        private const val GT_MODEL_ACTION = "com.oplus.gtmode"
    }
}
