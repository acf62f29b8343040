/*
 * Raises or lowers this process's UX priority and tracks the current state in newUxModeActive, so
 * a request for the state already held is skipped. When the system property reports support, it
 * requests or releases an Osense system resource. Otherwise it writes a thread value for the
 * render thread and the main thread through OplusUIFirstManager. A failure in either path resets
 * newUxModeActive to false.
 */
package com.oplus.smartsidebar.utils

import android.os.Process
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.osense.OsenseResClient
import com.oplus.uifirst.OplusUIFirstManager
import com.oplus.wrapper.os.SystemProperties

object UxUtils {
    private const val TAG = "UxUtils"

    var newUxModeActive: Boolean = false

    /**
     * Filled when the object initializes. Because of the early return in checkNewUxModeSupport, a
     * true value is never read again.
     */
    var newUxModeSupported = checkNewUxModeSupport()
    fun getUxModeDelay(): Long {
        return if (CalvoVoUtils.is15andUpper()) {
            0
        } else {
            300
        }
    }

    fun checkNewUxModeSupport(): Boolean {
        if (newUxModeSupported) return true
        // The property defaults to false, and if the read throws, the previous value is kept.
        try {
            newUxModeSupported = SystemProperties.getBoolean("ro.oplus.osense.uaf_enable", false)
            DebugLog.w(TAG, " setNewUxMode support = $newUxModeSupported")
        } catch (tr: Throwable) {
            DebugLog.w(TAG, " setNewUxMode support error " + tr.message)
        }
        return newUxModeSupported
    }

    fun setNewUxMode(uxState: Boolean) {
        if (uxState == newUxModeActive) {
            DebugLog.d(TAG, " setNewUxMode already set return")
            return
        }
        if (!newUxModeSupported) {
            setOldUxMode(uxState)
            return
        }
        try {
            // Request and release use the same resource id, so they must be paired.
            if (uxState) {
                val osenseClient: OsenseResClient? = OsenseClientUtil.osenseClient
                osenseClient?.requestSysResource(5016, null)
                DebugLog.w(TAG, " setNewUxMode success pid " + Process.myPid())
                newUxModeActive = true
            } else {
                val osenseClient: OsenseResClient? = OsenseClientUtil.osenseClient
                osenseClient?.releaseSysResource(5016)
                DebugLog.w(TAG, " setNewUxMode release ux pid " + Process.myPid())
                newUxModeActive = false
            }
        } catch (tr: Throwable) {
            newUxModeActive = false
            DebugLog.e(TAG, " setNewUxMode " + tr.message)
        }
    }

    /**
     * Unlike setNewUxMode, this writes without comparing against the current state.
     */
    fun setOldUxMode(uxState: Boolean) {
        DebugLog.w(TAG, "setUxOldMode , uxState= $uxState")
        try {
            val value: String = if (uxState) {
                newUxModeActive = true
                "130"
            } else {
                newUxModeActive = false
                "1"
            }
            // Index 1 of the UX thread ids is used as the render thread. If the array is null or
            // shorter than two, the process id is used instead.
            val tid = OplusUIFirstManager.getInstance().uxAppTids
            DebugLog.w(TAG, "setUxOldMode , RenderThread = " + tid?.getOrNull(1))
            // render thread
            OplusUIFirstManager.getInstance().setUxThreadValue(
                Process.myPid(), tid?.getOrNull(1) ?: Process.myPid(),
                value
            )
            // main thread
            OplusUIFirstManager.getInstance().setUxThreadValue(
                Process.myPid(), Process.myPid(),
                value
            )
        } catch (tr: Throwable) {
            newUxModeActive = false
            DebugLog.e(TAG, " setUxOldMode " + tr.message)
        }
    }
}
