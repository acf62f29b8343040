/*
 * Reports whether a known companion app's function is active by combining two checks: the app's
 * process must be in the running-process list, and its content provider must report status 1.
 * isFluidCloudCardProcessRunning maps a recognised package to a deferred provider check.
 * isThirdFunctionsRunning walks the running processes and runs the check only for a matching
 * process name. isFunctionRunning performs the provider call and turns the returned bundle into a
 * boolean.
 */
package com.oplus.smartsidebar.utils

import android.app.OplusActivityManager
import android.net.Uri
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.util.OplusPackageFreezeData

object SceneDeviceStatusUtil {

    @JvmStatic
    fun isFluidCloudCardProcessRunning(packageName: String?): Boolean {
        val functionNamesMap = HashMap<String, () -> Boolean>()
        // Any other package name, null included, leaves the map empty, so the method returns false
        // without asking for running processes.
        when (packageName) {
            FLUID_CLOUD_CARD_PROCESS_NAME_AI_SUBTITLE ->
                functionNamesMap[FLUID_CLOUD_CARD_PROCESS_NAME_AI_SUBTITLE] = {
                    isFunctionRunning(
                        FLUID_CLOUD_CARD_PROCESS_PROVIDER_AI_SUBTITLE
                    )
                }
            // The entry is keyed by the direct-ui process name, not the package passed in, so the
            // provider is queried only when that process is running.
            FLUID_CLOUD_CARD_PROCESS_NAME_AOD ->
                functionNamesMap[FLUID_CLOUD_CARD_PROCESS_NAME_DIRECT_UI] = {
                    isFunctionRunning(
                        FLUID_CLOUD_CARD_PROCESS_PROVIDER_AOD
                    )
                }
        }
        return if (functionNamesMap.isEmpty()) false else isThirdFunctionsRunning(functionNamesMap)
    }

    @JvmStatic
    fun isFunctionRunning(provider: String): Boolean {
        // Stays false unless the block assigns it, which gives a conservative default.
        var result = false
        runSafely {
            val bundle = App.sContext.contentResolver
                .call(Uri.parse(provider), "getRunningStatus", null, null)
            // A null bundle or any status other than 1 yields false.
            result = bundle != null && bundle.getInt("status") == 1
        }
        return result
    }

    @JvmStatic
    fun isThirdFunctionsRunning(functionNamesMap: Map<String, () -> Boolean>): Boolean {
        val runningProcesses = OplusActivityManager().runningProcesses
        // Returns on the first running process whose check returns true. Checks for processes that
        // are not running are never invoked, which avoids needless provider calls.
        for (app: OplusPackageFreezeData in runningProcesses) {
            val processName = app.processName
            if (functionNamesMap.containsKey(processName)) {
                val noArgCallback = functionNamesMap[processName]
                if (noArgCallback != null && noArgCallback()) {
                    DebugLog.d(TAG, "isThirdFunctionsRunning name:$processName")
                    return true
                }
            }
        }
        return false
    }

    private const val FLUID_CLOUD_CARD_PROCESS_PROVIDER_AI_SUBTITLE =
        "content://com.coloros.accessibilityassistant.subtitle.status.provider"

    private const val FLUID_CLOUD_CARD_PROCESS_NAME_AI_SUBTITLE =
        "com.coloros.accessibilityassistant"

    private const val FLUID_CLOUD_CARD_PROCESS_NAME_AOD = "com.coloros.colordirectservice"
    private const val FLUID_CLOUD_CARD_PROCESS_NAME_DIRECT_UI = "com.coloros.directui"
    private const val FLUID_CLOUD_CARD_PROCESS_PROVIDER_AOD =
        "content://com.coloros.directui.api.DirectApiProvider"

    private const val TAG = "SceneDeviceStatusUtil"
}
