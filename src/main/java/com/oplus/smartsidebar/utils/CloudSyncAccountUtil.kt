/*
 * Makes sure an account is logged in and reports the outcome through an optional callback with an
 * integer code. The code is 1 when the account is already logged in, 0 when the login call answers
 * with a non-null response, and -1 when it answers with null. The sidebar panel is closed at once
 * before a login starts.
 */
package com.oplus.smartsidebar.utils

import com.coloros.calvovo.utils.DebugLog
import com.heytap.msp.account.bean.AccountRequest
import com.heytap.msp.bean.BizResponse
import com.heytap.msp.sdk.AccountSdk
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper

object CloudSyncAccountUtil {
    private const val TAG = "CloudSyncAccountUtil"

    @JvmStatic
    fun loginAndCheck(callback: ((Int) -> Unit)? ) {
        // 是否已登录过
        if (CloudSyncSwitchHelper.isAccountLogin()) {
            DebugLog.d(TAG, "isLogin")
            callback?.invoke(1)
        } else {
            //  收起侧边栏
            ViewDataHandlerImpl.mPanelMainView?.closePanelImmediately()
            AccountSdk.login(AccountRequest(AccountRequest.a())) { response ->
                DebugLog.d(TAG, "checkLogin new response=${response.response}")
                onLoginResponse(callback, response)
            }
        }
    }

    private fun onLoginResponse(
        callback: ((Int) -> Unit)?,
        response: BizResponse<*>,
    ) {
        // Only null versus non-null is checked; the content of the response is not inspected.
        if (response.response == null) {
            callback?.invoke(-1)
        } else {
            callback?.invoke(0)
        }
    }
}
