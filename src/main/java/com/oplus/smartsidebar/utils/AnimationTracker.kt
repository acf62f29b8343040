/*
 * A process-wide record of how often each named animation started, kept in two maps keyed by the
 * name. track and count lock the same object, so a track call updates the count and the start time
 * as one step.
 */
package com.oplus.smartsidebar.utils

import android.os.SystemClock
import com.coloros.calvovo.utils.DebugLog

/**
 * Notes when named panel animations start (for example "dragPanel"), for the frame-time logs:
 * how often each ran and when it last started.
 */
object AnimationTracker {
    private const val TAG = "AnimationTracker"
    /**
     * Names stay for the life of the process; nothing here removes them.
     */
    private val counts = HashMap<String, Int>()
    private val lastStart = HashMap<String, Long>()

    @Synchronized
    fun track(name: String) {
        // The first call for a name reads null and stores 1; the third call for "dragPanel" logs
        // #3.
        counts[name] = (counts[name] ?: 0) + 1
        // uptimeMillis does not advance while the device sleeps, so this time compares only with
        // other uptime values.
        lastStart[name] = SystemClock.uptimeMillis()
        DebugLog.d(TAG, "track $name #${counts[name]}")
    }

    /**
     * A name never tracked gives 0.
     */
    @Synchronized
    fun count(name: String): Int = counts[name] ?: 0
}
