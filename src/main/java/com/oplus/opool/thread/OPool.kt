/*
 * Builds named thread pools. A Builder collects a pool type, thread counts, a name and an optional
 * thread factory, and build() turns them into an ExecutorService wrapped in an OPool together with
 * that name. createExecutor maps the type to a JDK pool and falls back to a single-thread executor
 * for unknown types.
 */
package com.oplus.opool.thread

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import threadfactory.NamedThreadFactory

class OPool private constructor(
    val name: String,
    val service: ExecutorService,
    val executor: Executor?
) {

    companion object {
        const val POOL_TYPE_CACHED = 0
        const val POOL_TYPE_FIXED = 1
        const val POOL_TYPE_SINGLE_THREAD = 2
        const val POOL_TYPE_SCHEDULED = 3
        const val POOL_IDEL_TIME_IN_SECOND = 60L
    }

    /**
     * Example: a cached pool named "OPool-3" prints as "OPool-3::ThreadPoolExecutor".
     */
    override fun toString(): String {
        return "${name}::${service.javaClass.simpleName}"
    }

    //创建线程池的构建器
    class Builder(private val poolType: Int) {
        companion object {
            /**
             * Shared by all Builders and pre-incremented by each new Builder, so the first default
             * name is OPool-1 even if setName later replaces it.
             */
            @Volatile
            private var counter = 0

            @JvmStatic
            fun newBuilder(): Builder {
                return Builder(POOL_TYPE_SINGLE_THREAD, 1)
            }
        }

        private var minSize = 1
        private var maxSize = 1

        private var name = "OPool-${++counter}"
        private var executor: Executor? = null
        private var threadFactory: ThreadFactory? = null

        private constructor(poolType: Int, size: Int) : this(poolType) {
            minSize = size
            maxSize = size
        }

        /**
         * The default factory's lambda reads this Builder's name each time it names a thread, so
         * threads get the pool name, a dash and the number NamedThreadFactory passes in.
         */
        fun build(): OPool {
            return OPool(
                name,
                createExecutor(
                    poolType,
                    minSize,
                    maxSize,
                    //默认线程工厂，线程名为“池名-序号”
                    threadFactory ?: NamedThreadFactory(5) { num -> "${name}-${num}" }
                ),
                executor
            )
        }

        @Synchronized
        fun createExecutor(
            poolType: Int,
            minSize: Int,
            maxSize: Int,
            threadFactory: ThreadFactory
        ): ExecutorService {
            return when (poolType) {
                // Cached pools keep minSize core threads and grow up to maxSize, and extra threads
                // end after 60 idle seconds. SynchronousQueue holds no tasks, so a task submitted
                // while all maxSize threads are busy goes to the rejection handler, which aborts
                // by default.
                POOL_TYPE_CACHED -> ThreadPoolExecutor(
                    minSize,
                    maxSize,
                    POOL_IDEL_TIME_IN_SECOND,
                    TimeUnit.SECONDS,
                    SynchronousQueue(),
                    threadFactory
                )

                // Fixed and scheduled pools use only minSize, so maxSize has no effect for them.
                POOL_TYPE_FIXED -> Executors.newFixedThreadPool(minSize, threadFactory)
                POOL_TYPE_SINGLE_THREAD -> Executors.newSingleThreadExecutor(threadFactory)

                POOL_TYPE_SCHEDULED -> Executors.newScheduledThreadPool(minSize, threadFactory)

                else -> Executors.newSingleThreadExecutor(threadFactory)
            }
        }

        fun setThreadFactory(threadFactory: ThreadFactory): Builder {
            this.threadFactory = threadFactory
            return this
        }

        fun setName(name: String): Builder {
            this.name = name
            return this
        }
    }
}
