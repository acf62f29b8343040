/*
 * Holds the shared threads that callers post work to: a Handler on the main looper, one scheduled
 * pool, and two background HandlerThreads, each with its own Handler. Each HandlerThread starts
 * only when it or its Handler is first read. The getters and properties below all return these
 * same instances under other names.
 */
package com.oplus.smartsidebar.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object ThreadUtil {
    var mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Pool size is the CPU count plus one; on an 8-core device that is 9 core threads.
     */
    var scheduledExecutor: ScheduledExecutorService = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() + 1)

    val mAsyncHandlerThread: HandlerThread by lazy {
        HandlerThread("Sidebar_HandlerThread", 10).apply { start() }
    }

    val mIOHandler: Handler by lazy {
        Handler(mAsyncHandlerThread.looper)
    }

    val mRecentDataAsyncHandlerThread: HandlerThread by lazy {
        HandlerThread("Sidebar_RecentDataHandlerThread", 10).apply { start() }
    }

    val mRecentDataIOHandler: Handler by lazy {
        Handler(mRecentDataAsyncHandlerThread.looper)
    }

    /** The object itself, for callers that reach it as ThreadUtil.instance. */
    @JvmField
    val instance: ThreadUtil = this

    @JvmStatic
    fun getHandler(): Handler = mainHandler

    @JvmStatic
    fun getIOHandler(): Handler = mIOHandler

    val ioHandler: Handler
        get() = mIOHandler

    val recentDataIOHandler: Handler
        get() = mRecentDataIOHandler

    /** Runs the task on the shared pool. */
    @JvmStatic
    fun execute(task: Runnable) = scheduledExecutor.execute(task)
}
