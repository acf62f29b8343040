/*
 * Keeps one background HandlerThread with its Handler and one cached thread pool for the whole
 * process; active() creates them and terminate() shuts them down and clears them. Until active()
 * has run, or after terminate(), every post, execute and callback method does nothing (hasCallback
 * returns false) because each goes through a null-safe reference. Work passed to the Handler runs
 * one item at a time on the single background looper thread, while execute() runs tasks on pool
 * threads. Only active() is synchronized; the other methods read the fields without locking.
 */
package com.coloros.calvovo.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ThreadPool {
    private const val TAG = "ThreadPool"
    private const val KEEP_ALIVE_TIME = 3L
    private const val CORE_POOL_SIZE = 0
    private var sCachedExecutor: ExecutorService? = null
    private var sHandlerThread: HandlerThread? = null
    private var sHandler: Handler? = null

    /**
     * active executor and handler.
     */
    @JvmStatic
    @Synchronized
    fun active() {
        DebugLog.d(TAG, "active")
        // Each resource is checked on its own, so a repeated call only creates whatever is still
        // missing.
        if (sHandlerThread == null) {
            sHandlerThread = HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND).also {
                it.start()
                sHandler = Handler(it.looper)
                DebugLog.d(TAG, "sHandlerThread init")
            }
        }
        if (sCachedExecutor == null) {
            val blockingQueue = SynchronousQueue<Runnable>()
            // Zero core threads, an unbounded maximum and a SynchronousQueue mean each task goes
            // straight to an idle thread or a new one; idle threads end after 3 seconds, so an
            // unused pool shrinks to no threads.
            sCachedExecutor = ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    Integer.MAX_VALUE,
                    KEEP_ALIVE_TIME,
                    TimeUnit.SECONDS,
                    blockingQueue)
            DebugLog.d(TAG, "sCachedExecutor init")
        }
    }

    @JvmStatic
    fun getHandler(): Handler? {
        return sHandler
    }

    @JvmStatic
    fun execute(runnable: Runnable) {
        sCachedExecutor?.execute(runnable)
    }

    @JvmStatic
    fun post(runnable: Runnable) {
        DebugLog.d(TAG, "post ${sHandler == null}")
        sHandler?.post(runnable)
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delay: Long) {
        sHandler?.postDelayed(runnable, delay)
    }

    @JvmStatic
    fun hasCallback(runnable: Runnable): Boolean {
        return sHandler?.hasCallbacks(runnable) ?: false
    }

    @JvmStatic
    fun removeCallback(runnable: Runnable) {
        // The runnable is only removed when it is actually queued on the background Handler.
        if (sHandler?.hasCallbacks(runnable) == true) {
            sHandler?.removeCallbacks(runnable)
        }
    }

    @JvmStatic
    fun postAtFrontOfQueue(runnable: Runnable) {
        sHandler?.postAtFrontOfQueue(runnable)
    }

    @JvmStatic
    fun terminate() {
        DebugLog.d(TAG, "terminate")
        // shutdown() lets tasks already submitted finish but refuses new ones; clearing the field
        // makes later execute() calls no-ops until active() runs again.
        sCachedExecutor?.run {
            shutdown()
            sCachedExecutor = null
        }
        sHandlerThread?.also {
            // quitSafely() still handles messages that are already due, but delayed messages still
            // pending are never delivered.
            it.quitSafely()
            sHandlerThread = null
        }

        if (sHandler != null) {
            sHandler = null
        }
    }
}
