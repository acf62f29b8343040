package com.oplus.nearx.track.internal.common.content

// Stand-in for the track SDK's log gate: a log block runs only in debug mode.
object FeatureUtil {
    fun execute(block: () -> Unit) {
        if (GlobalConfigHelper.isDebugMode()) {
            block()
        }
    }
}
