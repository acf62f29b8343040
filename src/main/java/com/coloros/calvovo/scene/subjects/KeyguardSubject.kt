/*
 * Closes the expanding panel and drops the UI process priority when the screen turns off. The
 * keyguard receiver logs screen-on and calls notifyChange on screen-off. The user-present receiver
 * is registered alongside it but only declares its action. Both receivers are registered in
 * onSubscribe and unregistered in onUnsubscribe.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import android.content.Intent
import android.telephony.OplusTelephonyManager
import com.coloros.common.App
import com.coloros.calvovo.receivers.KeyguardReceiver
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.common.receiver.AbstractReceiver
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.permanent.models.ResidentDataManager
import requestclient.RequestV3Client

class KeyguardSubject(context: Context) : CalvoVoSubject(context) {

    private val mKeyguardReceiver = object : KeyguardReceiver() {
        override fun onScreenOn() {
            DebugLog.w(TAG, "onScreenOn")
        }

        // Only screen-off triggers notifyChange; screen-on is just logged.
        override fun onScreenOff() {
            DebugLog.w(TAG, "onScreenOff")
            notifyChange()
        }
    }
    private val mUserPresentReceiver = object : AbstractReceiver() {
        // Listens for ACTION_USER_PRESENT, which is sent when the user gets past the keyguard;
        // this object overrides no handler, so any response comes from AbstractReceiver.
        override fun getActions() = arrayOf(Intent.ACTION_USER_PRESENT)
    }

    override fun notifyChange() {
        DisplayDataManager.dismissExpandingPanel(TAG)
        // This closes any expanding panel first, then tells the UI process to drop its raised priority.
        ResidentDataManager.toNotifyRunningUiProcess(SingleStateType.UI_PROCESS_PRIORITY_STATE, false)
    }

    override fun onSubscribe() {
        // mKeyguardReceiver registers without a context argument, while mUserPresentReceiver takes
        // App.sContext; onUnsubscribe mirrors each call with the same argument.
        mKeyguardReceiver.register()
        mUserPresentReceiver.register(App.sContext)
    }

    override fun onUnsubscribe() {
        mKeyguardReceiver.unregister()
        mUserPresentReceiver.unregister(App.sContext)
    }

    private fun getCurrentMccFromT(context: Context, slot: Int): String {
        try {
            val method = OplusTelephonyManager::class.java.getMethod("getCellIdentityOperator", Int::class.java)
            method.isAccessible = true
            val cellIdentityOperator = method.invoke(OplusTelephonyManager.getInstance(context), slot).toString()
            if (cellIdentityOperator.length >= SUB_MCC_INDEX) {
                return cellIdentityOperator.substring(0, SUB_MCC_INDEX)
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "getCurrentMccFromT: ${e.message}")
        }

        return ""
    }

    @Throws(UnSupportedApiVersionException::class)
    private fun getMcc(context: Context, slot: Int): String? {
        return if (CalvoVoUtils.isOS13()) {
            getCurrentMccFromT(context, slot)
        } else {
            RequestV3Client.queryBundle(slot, 6038, null)?.getString(MCC_CHARS)
        }
    }

    companion object {
        private const val TAG = "KeyguardSubject"
        private const val MCC_CHARS = "mcc"
        private const val MCC_CN = "460"
        private const val SUB_MCC_INDEX = 3
    }
}
