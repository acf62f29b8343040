/*
 * Logs that no new version was found, then calls SauHelper.requestForSau with
 * SettingDataHandlerImpl's stored service context.
 */
package com.oplus.models.dataHandlerImpls

import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.SauHelper

internal object NewVersionMissingTask : Runnable {

    override fun run() {
        DebugLog.d(SettingDataHandlerImpl.TAG, "not found new version ")
        SauHelper.requestForSau(SettingDataHandlerImpl.mServiceContext, true, true, false)
    }
}
