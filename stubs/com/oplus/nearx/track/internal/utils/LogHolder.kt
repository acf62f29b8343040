package com.oplus.nearx.track.internal.utils

import android.util.Log

// Stand-in for the track SDK's logger holder: logs to the platform log under the caller's tag.
object LogHolder {
    val logger = TrackLogger()

    class TrackLogger {
        fun logDebug(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        fun logWarn(tag: String, msg: String, throwable: Throwable? = null) {
            Log.w(tag, msg, throwable)
        }

        fun logError(tag: String, msg: String) {
            Log.e(tag, msg)
        }

        fun info(tag: String, format: String, throwable: Throwable?, args: Array<out Any?>) {
            Log.i(tag, String.format(format, *args), throwable)
        }

        fun warn(tag: String, format: String, throwable: Throwable?, args: Array<out Any?>) {
            Log.w(tag, String.format(format, *args), throwable)
        }

        fun error(tag: String, format: String, throwable: Throwable?, args: Array<out Any?>) {
            Log.e(tag, String.format(format, *args), throwable)
        }

        fun verbose(tag: String, format: String, throwable: Throwable?, args: Array<out Any?>) {
            Log.v(tag, String.format(format, *args), throwable)
        }

        fun debug(tag: String, format: String, throwable: Throwable?, args: Array<out Any?>) {
            Log.d(tag, String.format(format, *args), throwable)
        }
    }
}
