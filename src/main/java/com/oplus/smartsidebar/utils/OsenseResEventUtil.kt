/*
 * Tracks a single background-running request with the Osense client. bgRunningState is shared with
 * the callback: requestRunningTaskInfo records the granted state and cancelRunningTaskInfo returns
 * it to RUNNING_TASK_NONE. startBackgroundRunning asks only while nothing is recorded, and
 * stopBackgroundRunning releases only a positive recorded state, then clears it.
 */
package com.oplus.smartsidebar.utils

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.osense.OsenseResEventClient
import com.oplus.osense.task.BgRunningCallback

object OsenseResEventUtil {
    private const val TAG = "OsenseResEventUtil"

    private const val RUNNING_TASK_NONE = 0

    @JvmStatic
    var bgRunningState = RUNNING_TASK_NONE

    private val bgRunningCallback by lazy {
        object : BgRunningCallback() {
            override fun cancelRunningTaskInfo(state: Int, extra: Int) {
                super.cancelRunningTaskInfo(state, extra)
                DebugLog.d(TAG, "cancelRunningTaskInfo $state $extra")
                bgRunningState = RUNNING_TASK_NONE
            }

            override fun requestRunningTaskInfo(state: Int, extra: Int) {
                super.requestRunningTaskInfo(state, extra)
                DebugLog.d(TAG, "requestRunningTaskInfo $state $extra")
                bgRunningState = state
            }
        }
    }

    @JvmStatic
    fun startBackgroundRunning() {
        // The state is set by the callback, not here, so repeated calls before
        // requestRunningTaskInfo arrives each issue a new request.
        if (CalvoVoUtils.is15andUpper() && bgRunningState == RUNNING_TASK_NONE) {
            runSafely {
                OsenseResEventClient.getInstance()
                    .startBackgroundRunning(App.sContext,
                        1, bgRunningCallback)
                DebugLog.d(TAG, "startBackgroundRunning")
            }
        }
    }

    @JvmStatic
    fun stopBackgroundRunning() {
        if (CalvoVoUtils.is15andUpper() && bgRunningState > RUNNING_TASK_NONE) {
            runSafely {
                // The recorded state is passed back to identify what to stop.
                OsenseResEventClient.getInstance().stopBackgroundRunning(App.sContext, bgRunningState)
                DebugLog.d(TAG, "stopBackgroundRunning $bgRunningState")
                bgRunningState = RUNNING_TASK_NONE
            }
        }
    }
}
