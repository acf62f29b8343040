/*
 * Writes an integer show state into the secure setting fileBagVisibilityChanged through the app's
 * ContentResolver, logging the value first and running inside runSafely.
 */
package com.oplus.smartsidebar.panelview.filebag.utils

import android.provider.Settings
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.runSafely

object SettingProviderUtil {

    /**
     * 将Settings.Secure中的fileBagVisibilityChanged设置为参数值，通知Launcher
     * @param showType 写入的显示状态
     */
    fun setFileBagStateForLauncher(showType: Int) {
        runSafely {
            DebugLog.d(
                "SettingProviderUtil",
                "setFileBagStateForLauncher $showType"
            )
            // Writing Settings.Secure needs the WRITE_SECURE_SETTINGS permission.
            Settings.Secure.putInt(
                App.sContext.contentResolver,
                "fileBagVisibilityChanged",
                showType
            )
        }
    }
}
