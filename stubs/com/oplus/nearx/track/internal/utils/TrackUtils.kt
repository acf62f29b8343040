// Stand-in for the track SDK's internal utils (shrunk names): the shared logger (s_2.e), a stack
// trace as text (s_2.f), and the crash record's event fields (TrackParseUtil).
package com.oplus.nearx.track.internal.utils

import android.util.Log
import org.json.JSONObject
import w8.CrashEntity

class Logger {
    fun b(tag: String, msg: String, throwable: Throwable? = null) {
        Log.d(tag, msg, throwable)
    }
}

object s_2 {
    private val logger = Logger()

    fun e(): Logger = logger

    fun f(e: Throwable): String = Log.getStackTraceString(e)
}

object TrackParseUtil {
    fun putCrash(entity: CrashEntity, json: JSONObject) {
        json.put("module_id", entity.moduleId)
        json.put("exception", entity.exception)
        json.put("thread", entity.threadName)
        json.put("time", entity.time)
    }
}
