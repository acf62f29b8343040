/*
 * Bridges AppSwitchHelper into the panel's subject set: subscribing sets this object as the
 * helper's listener and initialises the helper with the context, and unsubscribing clears the
 * listener and destroys the helper. Each helper callback asks DisplayDataManager to dismiss the
 * panel, and the float bar counts as hidden while the helper reports needExit.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context

import com.coloros.calvovo.helpers.AppSwitchHelper
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class AppSwitchSubject(context: Context) : CalvoVoSubject(context),
    AppSwitchHelper.AppSwitchListener {
    companion object {
        private const val TAG = "AppSwitchSubject"
    }

    var mAppSwitchHelper: AppSwitchHelper? =
        AppSwitchHelper()

    override fun notifyChange() {
    }

    /**
     * A null helper is read as no exit request, so the bar stays visible.
     */
    override fun isFloatBarVisible() = !(mAppSwitchHelper?.needExit() ?: false)

    override fun onSubscribe() {
        DebugLog.d(TAG, "appSwitchHelper onSubscribe")
        mAppSwitchHelper?.setListener(this)
        mAppSwitchHelper?.init(mContext)
    }

    override fun onUnsubscribe() {
        DebugLog.d(TAG, "appSwitchHelper onUnsubscribe")
        mAppSwitchHelper?.setListener(null)
        mAppSwitchHelper?.destroy()
    }

    override fun onChange(selfChange: Boolean) {
        DisplayDataManager.toDismissPanelForAppSwitch(
            AppSwitchSubject::class.java.simpleName
        )
    }
}
