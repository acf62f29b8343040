/*
 * Checks for a newer app version through SauHelper and asks it to run the update request.
 * subscribeRequestSau acts only when called from a panel opening, and sends its request only when
 * checkSau reports a newer version. checkAndRequestSau instead posts its request, with a different
 * set of flags, to the IO handler when no newer version is found, and returns the check result.
 */
package com.oplus.smartsidebar.utils

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.SauHelper

object SauUtil {
    private const val TAG = "SauUtil"

    @JvmStatic
    fun subscribeRequestSau(isFromPanelOpen: Boolean) {
        // A call that is not from a panel opening is logged at error level and does nothing else.
        if (!isFromPanelOpen) {
            DebugLog.e(TAG, "subscribeRequestSau  $isFromPanelOpen")
            return
        }
        val context = App.sContext
        /**
         *  SauHelper.checkSau（）
         *  @return true 版本比当前高
         *  @return false 版本比当前低或相同
         */
        val isNeedUpdate = SauHelper.checkSau(context)
        if (isNeedUpdate) {
            DebugLog.d(TAG, "subscribeRequestSau  has new version ")
            SauHelper.requestForSau(
                context,
                false,
                true,
                true,
            )
        }
    }

    /**
     * 检查并请求 SAU 更新
     *
     * @return true if new version is available, false otherwise
     */
    @JvmStatic
    fun checkAndRequestSau(): Boolean {
        val context = App.sContext
        val isNeedUpdate = SauHelper.checkSau(context)
        // The request runs later on ThreadUtil.mIOHandler, so the return value reflects only the
        // check and not the outcome of the request.
        if (!isNeedUpdate) {
            ThreadUtil.mIOHandler.post {
                DebugLog.d(TAG, "not found new version ")
                SauHelper.requestForSau(
                    context,
                    true,
                    true,
                    false,
                )
            }
        }
        return isNeedUpdate
    }
}
