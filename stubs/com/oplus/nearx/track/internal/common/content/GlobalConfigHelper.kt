package com.oplus.nearx.track.internal.common.content

import android.app.ActivityThread
import android.content.Context
import com.oplus.nearx.track.internal.common.TrackEnv

// Stand-in for the track SDK's global settings: the application context of this process, the
// debug switch, the environment and the network switch.
object GlobalConfigHelper {
    @JvmStatic
    var debugMode: Boolean = false

    fun getContext(): Context = ActivityThread.currentApplication()

    fun isDebugMode(): Boolean = debugMode

    @JvmStatic
    var trackEnv: TrackEnv = TrackEnv.RELEASE

    @JvmStatic
    var networkEnabled: Boolean = true

    fun getEnv(): TrackEnv = trackEnv

    fun isNetworkEnabled(): Boolean = networkEnabled
}
