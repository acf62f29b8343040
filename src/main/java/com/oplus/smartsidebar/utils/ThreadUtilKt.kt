/*
 * Top-level helpers that send a lambda to ThreadUtil's pool or main Handler, choosing immediate,
 * delayed or front-of-queue posting from the arguments. The runDelayed family all go through
 * postToMainHandler, so their task runs on the main thread and never inline, even with zero delay.
 */
@file:JvmName("ThreadUtilKt")

package com.oplus.smartsidebar.utils

import android.os.Looper
import com.coloros.calvovo.utils.DebugLog
import java.util.concurrent.TimeUnit

private const val TAG = "ThreadUtil"

fun runInBackground(delayMillis: Long = 0, runnable: () -> Unit) {
    // A zero or negative delay falls through to an immediate execute.
    if (delayMillis > 0) {
        ThreadUtil.scheduledExecutor.schedule({
            runnable()
        }, delayMillis, TimeUnit.MILLISECONDS)
    } else {
        ThreadUtil.scheduledExecutor.execute {
            runnable()
        }
    }
}

fun runAsyncIfOnMain(runnable: () -> Unit) {
    // Only a call on the main thread is moved to the pool; on any other thread the work runs
    // inline and blocks the caller.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        runInBackground {
            runnable()
        }
    } else {
        runnable()
    }
}

fun runSafely(runnable: () -> Unit) {
    try {
        runnable()
    } catch (e: Throwable) {
        DebugLog.e(TAG, e.message)
    }
}

fun runSafelyWithCallback(runnable: () -> Unit, errorCallback: () -> Unit) {
    try {
        runnable()
    } catch (e: Throwable) {
        DebugLog.e(TAG, e.message)
        errorCallback()
    }
}

fun postToMainHandler(delayMillis: Long = 0, isAtFront: Boolean = false, runnable: () -> Unit) {
    // A positive delay wins over isAtFront, so a delayed task never goes to the front of the
    // queue.
    if (delayMillis > 0) {
        ThreadUtil.mainHandler.postDelayed({ runnable() }, delayMillis)
    } else if (isAtFront) {
        ThreadUtil.mainHandler.postAtFrontOfQueue { runnable() }
    } else {
        ThreadUtil.mainHandler.post { runnable() }
    }
}

fun runOnMainThread(runnable: () -> Unit) {
    // Unlike runDelayed, this runs inline when already on the main thread.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        runnable()
    } else {
        ThreadUtil.mainHandler.post {
            runnable()
        }
    }
}

/**
 * Queues [block] on the main thread, after [delayMillis] when it is positive.
 */
fun runDelayed(delayMillis: Long = 0, block: () -> Unit) {
    postToMainHandler(delayMillis) { block() }
}

/**
 * Queues a UI task on the main thread, after [delayMillis] when it is positive.
 */
fun runDelayedTask(delayMillis: Long = 0, task: () -> Unit) {
    runDelayed(delayMillis, task)
}

fun runDelayedTask(task: () -> Unit) {
    runDelayed(0, task)
}

/**
 * Queues a main-thread task that runs [delayMillis] later.
 */
fun postTask(delayMillis: Long, task: () -> Unit) {
    runDelayed(delayMillis, task)
}
