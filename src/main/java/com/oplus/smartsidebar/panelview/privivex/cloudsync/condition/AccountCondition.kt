/*
 * Decides whether cloud sync may proceed by checking account login and obtaining an auth token.
 * checkAccessible requires a logged-in account, initializes the transmit environment once per
 * instance, then gets and caches a token through AccountSdk and reports the result through
 * LoginCallBack. After the first successful init it also asks TransmitSdkAgent to enable auto sync
 * and records the outcome in a setting. The cached token stays until invalidToken or release
 * clears it.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.condition

import andes.oplus.transmitFileKit.TransmitSdkAgent
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.heytap.msp.account.bean.AccountRequest
import com.heytap.msp.sdk.AccountSdk
import com.nearme.aidl.UserEntity
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.ISyncCondition
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import callback.InitCallback
import callback.AutoSyncCallback

class AccountCondition : ISyncCondition {
    /**
     * An empty value means no cached token, so checkLoginAvailable requests a new one.
     */
    var authToken = ""
    /**
     * Set only in the init success callback, so a failed init is retried on the next
     * checkAccessible.
     */
    private var isInitSdk = false
    private var logOutCallback: ISyncCondition.ConditionCallback? = null
     fun checkAccessible(callBack: LoginCallBack) {
        checkInitSdkAvailable(callBack)
    }

    private fun checkInitSdkAvailable(callBack: LoginCallBack) {
        DebugLog.d(TAG,"checkLogin authToken.available ${authToken.length > 0}")
        if(CloudSyncSwitchHelper.isAccountLogin()) {
            if (!isInitSdk) {
                CloudSyncSwitchHelper.initTransmitEnv(object : InitCallback {
                    override fun onFailure(code: Int) {
                        DebugLog.d(TAG,"onFailure initTransmitEnv $code")
                        callBack.onLoginFailed(code)
                    }

                    override fun onSuccessful(result: String) {
                        isInitSdk = true
                        // The auto-sync setting is applied only here, after this instance's first
                        // successful init.
                        checkLoginAvailable(callBack)
                        setTransmitAutoSync()
                    }
                })
            } else {
                checkLoginAvailable(callBack)
            }
        }else{
            DebugLog.e(TAG,"account is not login")
            callBack.onLoginFailed(10007)
        }
    }

    private fun checkLoginAvailable(back: LoginCallBack){
        // An empty token starts a request whose result arrives through a callback; a cached token
        // reports success at once without calling AccountSdk.
        if (authToken.length == 0) {
            AccountSdk.reqToken(AccountRequest(AccountRequest.a())) { response ->
                if (response != null && response.response != null && (response.response as UserEntity).authToken != null) {
                    authToken = (response.response as UserEntity).authToken
                    DebugLog.d(TAG,"checkLogin new token received")
                    back.onLoginSuccess()
                } else {
                    DebugLog.e(TAG, "checkLogin new token is null,return")
                    back.onLoginFailed(10007)
                }
            }
        } else {
            back.onLoginSuccess()
        }
    }
    private fun setTransmitAutoSync(){
        //保证进行多次登录自动同步一次传送坞云同步设置
        if(0 == CalvoVoSettingsValueProxy.getTransmitAutoSyncSuccess(App.sContext)) {
            val token = AccountSdk.getToken()
            DebugLog.d(TAG, "setAutoSync")
            TransmitSdkAgent.getInstance().setAutoSync(token, object : AutoSyncCallback {
                override fun onFailure(code: Int) {
                    DebugLog.d(TAG, "setAutoSync onFailure code $code")
                    CalvoVoSettingsValueProxy.setTransmitAutoSyncSuccess(App.sContext, 0)
                }

                override fun onSuccessful() {
                    DebugLog.d(TAG, "setAutoSync onSuccessful")
                    CalvoVoSettingsValueProxy.setTransmitAutoSyncSuccess(App.sContext, 1)
                }
            })
        }
    }
    /**
     * Checks only login state, not whether a token is cached or valid.
     */
    override fun checkAvailable(): Boolean {
        return CloudSyncSwitchHelper.isAccountLogin()
    }

    /**
     * Clearing the token makes the next checkAccessible request a fresh one.
     */
    fun invalidToken() {
        authToken = ""
    }

    override fun registerCallback(callback: ISyncCondition.ConditionCallback) {
        logOutCallback = callback
    }


    override fun release() {
        invalidToken()
    }

    interface LogoutCallBack: ISyncCondition.ConditionCallback {
        fun onLogout()
    }

    interface LoginCallBack {
        fun onLoginSuccess()
        fun onLoginFailed(errorCode:Int)
    }

    companion object {
        const val TAG = "AccountCondition"
    }
}
