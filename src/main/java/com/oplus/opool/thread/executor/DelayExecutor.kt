/*
 * Process-wide singleton that holds one scheduled executor for delayed work. instance is created
 * once under a lock, and the dispatcher pool is created the first time it is accessed.
 */
package com.oplus.opool.thread.executor

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import kotlin.LazyThreadSafetyMode

class DelayExecutor private constructor() {

    companion object {
        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DelayExecutor() }
    }

    val dispatcher: ScheduledExecutorService by lazy {
        Executors.newScheduledThreadPool(
            1, ThreadFactory {
                Thread(it).apply {
                    name = "OPool-Delay-Thread"
                    priority = 10
                }
            }
        )
    }
}
