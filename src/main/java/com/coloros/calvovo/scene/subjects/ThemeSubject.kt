/*
 * Works out whether the current theme is the default ColorOS theme and sends that boolean to the
 * running UI process. A receiver for the two skin-changed actions forwards each broadcast to a
 * listener that calls notifyChange, which recomputes the value in updateDefaultThemeForUI. The
 * receiver also pushes the value once right after it registers, so the UI gets a starting value
 * before any broadcast arrives. The receiver registers with App.sContext, not with the context
 * passed to the constructor.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import com.coloros.common.App
import com.coloros.common.receiver.AbstractReceiver
import com.coloros.common.receiver.IReceiverListener
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.permanent.models.ResidentDataManager
import com.oplus.smartsidebar.utils.AppPlatformUtils
import configuration.ConfigurationCompat

class ThemeSubject(context: Context) : CalvoVoSubject(context) {

    companion object {
        private const val TAG = "ThemeSubject"
        private const val OPPO_SKIN_ACTION = "oppo.intent.action.SKIN_CHANGED"
        private const val OPLUS_SKIN_ACTION = "oplus.intent.action.SKIN_CHANGED"
        /**
         * A bit mask tested against the theme-changed flags read from the configuration.
         */
        const val COLOROS_THEME_FLAG_HELPER = 0x0010L
    }

    override fun notifyChange() {
        DebugLog.e(TAG, "Theme changed")
        updateDefaultThemeForUI()
    }

    private val mThemeListener = IReceiverListener { _, _ ->
        notifyChange()
    }

    private val mThemeChangeReceiver = object : AbstractReceiver() {
        override fun afterRegister(context: Context) {
            super.afterRegister(context)
            // Sends the initial default-theme state as soon as registration completes.
            updateDefaultThemeForUI()
        }

        override fun getActions(): Array<String> {
            return arrayOf(OPLUS_SKIN_ACTION, OPPO_SKIN_ACTION)
        }
    }

    override fun onSubscribe() {
        // The listener is attached before registration and detached before unregistration, so it
        // is only attached while the receiver is registered.
        mThemeChangeReceiver.addListener(mThemeListener)
        mThemeChangeReceiver.register(App.sContext)
    }

    override fun onUnsubscribe() {
        mThemeChangeReceiver.removeListener(mThemeListener)
        mThemeChangeReceiver.unregister(App.sContext)
    }

    fun updateDefaultThemeForUI() {
        try {
            val config = AppPlatformUtils.getConfiguration()
            // When no configuration is available, no state is sent.
            if (null != config) {
                val changeFlag = ConfigurationCompat.getThemeChangedFlags(config)
                // Example: flags 0x0011 and 0x0010 gives 0x0010, which is non-zero, so the result
                // is false. Flags 0x0001 and 0x0010 gives 0, so the result is true.
                val colorosTheme = (changeFlag and COLOROS_THEME_FLAG_HELPER) == 0L
                DebugLog.d(TAG, "Theme changed,isColorOSTheme:$colorosTheme")
                ResidentDataManager.toNotifyRunningUiProcess(
                    SingleStateType.DEFAULT_THEME_STATE, colorosTheme
                )
            }
        } catch (e: Throwable) {
            DebugLog.e(TAG, "init", e)
        }
    }
}
