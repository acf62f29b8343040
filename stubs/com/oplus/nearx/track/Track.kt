// Stand-in for the track SDK's entry points (com.oplus.nearx.track, shrunk names): TrackApi keeps
// the events of a module and its crash handler; a is the crash recorder; f_2 is the crash
// collector of an app, which catches uncaught exceptions, lets each handler (b_2, in b_2.java)
// that takes the crash add its record, and passes the crash on.
package com.oplus.nearx.track

import android.content.Context
import com.oplus.nearx.track.internal.utils.s_2
import m9.CrashInfo
import org.json.JSONObject
import w8.CrashEntity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class TrackApi private constructor(val moduleId: Long) {
    private var crashHandler: b_2? = null
    val events = CopyOnWriteArrayList<Triple<String, String, JSONObject>>()

    /** Records an event of this module. */
    fun J(eventGroup: String, eventId: String, properties: JSONObject) {
        events.add(Triple(eventGroup, eventId, properties))
    }

    /** The crash handler of this module. */
    fun q(): b_2? = crashHandler

    /** Sets the crash handler of this module. */
    fun E(handler: b_2) {
        crashHandler = handler
    }

    companion object {
        @JvmField
        val r = Registry()
    }

    class Registry {
        private val modules = ConcurrentHashMap<Long, TrackApi>()
        @Volatile
        private var default: TrackApi? = null

        /** The tracker of a module, made on first use; the first one made is the default. */
        fun i(moduleId: Long): TrackApi = modules.getOrPut(moduleId) {
            TrackApi(moduleId).also { if (default == null) default = it }
        }

        /** The default tracker, null before any module was used. */
        fun j(): TrackApi? = default
    }
}

/** The crash recorder. */
abstract class a {
    abstract fun a(entity: CrashEntity): Boolean

    companion object {
        @Volatile
        var recorder: a? = null

        fun b(recorder: a) {
            this.recorder = recorder
        }
    }
}

class f_2 private constructor(private val moduleId: Long) {
    private val handlers = CopyOnWriteArrayList<b_2>()

    fun c(handler: b_2): f_2 {
        handlers.add(handler)
        return this
    }

    private fun onCrash(thread: Thread, e: Throwable) {
        handlers.filter { it.b(thread, e) }.forEach { _ ->
            a.recorder?.a(CrashEntity(moduleId, s_2.f(e), thread.name))
        }
    }

    companion object {
        private val collectors = ConcurrentHashMap<Long, f_2>()

        fun a(context: Context, appId: Long): f_2 = collectors.getOrPut(appId) {
            f_2(appId).also { collector ->
                val previous = Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler { t, e ->
                    collector.onCrash(t, e)
                    previous?.uncaughtException(t, e)
                }
            }
        }
    }
}
