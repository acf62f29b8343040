/*
 * Forwards login results from AccountCondition by wrapping each one in a failure or success action
 * for runInAsyncIfOnMain, and keeps the failure code for the action.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.oplus.smartsidebar.panelview.privivex.cloudsync.condition.AccountCondition
import com.oplus.smartsidebar.utils.runAsyncIfOnMain

/**
 * 账号登录回调
 * [CloudSyncManager.loginCallback]
 */
class LoginCallbackImpl(private val manager: CloudSyncManager) :
    AccountCondition.LoginCallBack {
    override fun onLoginFailed(code: Int) {
        runAsyncIfOnMain(LoginFailedAction(manager, code))
    }

    override fun onLoginSuccess() {
        runAsyncIfOnMain(LoginSuccessAction(manager))
    }
}
