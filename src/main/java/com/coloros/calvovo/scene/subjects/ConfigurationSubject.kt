/*
 * Reacts to configuration changes from ConfigurationDispatcher, which registers it with the MASK
 * filter on subscribe and removes it on unsubscribe. onChanged logs each bit it recognises, then
 * takes exactly one of two actions. A locale, layout-direction or font-related change updates the
 * language of the running UI process, and any other change is passed on as a rotation or size
 * update. notifyChange is empty because all work starts from the callback.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration

import com.coloros.common.utils.ConfigurationDispatcher
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import com.oplus.smartsidebar.permanent.models.ResidentDataManager

class ConfigurationSubject(context: Context) : CalvoVoSubject(context),
        ConfigurationDispatcher.ConfigurationListener {
    companion object {
        private const val TAG = "ConfigurationSubject"
        private const val MASK = 50345092
    }

    override fun notifyChange() {
    }

    override fun onSubscribe() {
        ConfigurationDispatcher.getInstance().register(this, MASK)
    }

    override fun onUnsubscribe() {
        ConfigurationDispatcher.getInstance().unregister(this)
    }

    override fun onChanged(diff: Int, newConfig: Configuration) {
        DebugLog.d(TAG, "onChanged",
                "diff = $diff  Binary = ${Integer.toBinaryString(diff)}")
        // The checks up to the orientation test only log; the action is chosen after them.
        if (diff and ActivityInfo.CONFIG_LAYOUT_DIRECTION != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_LAYOUT_DIRECTION")
        }
        if (diff and ActivityInfo.CONFIG_LOCALE != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_LOCALE")
        }
        if (diff and ActivityInfo.CONFIG_DENSITY != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_DENSITY")
        }
        if (diff and ActivityInfo.CONFIG_SCREEN_SIZE != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_SCREEN_SIZE")
        }
        // These raw bits have no named constant here; each log text gives the name the bit is
        // treated as.
        if (diff and 0x1000000 != 0) {
            DebugLog.d(TAG, "diff contains FONT_VARIATION_SETTINGS_CHANGED")
        }
        if (diff and 0x2000000 != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_FLIPFONT")
        }
        if (diff and ActivityInfo.CONFIG_ORIENTATION != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_ORIENTATION")
        }
        // The language path wins: a diff holding both CONFIG_LOCALE and CONFIG_DENSITY takes only
        // this branch, so that change sends no rotation or size update.
        if (diff and ActivityInfo.CONFIG_LOCALE != 0
                || diff and ActivityInfo.CONFIG_LAYOUT_DIRECTION != 0
                || diff and 0x1000000 != 0
                || diff and 0x2000000 != 0) {
            DebugLog.d(TAG, "toChangeLanguageForRunningUiProcess")
            ResidentDataManager.toChangeLanguageForRunningUiProcess()
        } else {
            // The flag is true only when density changed: CONFIG_ORIENTATION alone passes false,
            // and CONFIG_DENSITY alone passes true.
            DisplayDataManager.toUpdateRotationOrSize(
                    TAG,
                    diff and ActivityInfo.CONFIG_DENSITY != 0
            )
        }
    }
}
