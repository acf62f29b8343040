// Stand-in for the config SDK's small observable: values emitted to it reach its subscribers on a
// scheduler, mapped on the way; errors reach the error handler. Scheduler runs work on one
// background pool.
package com.heytap.nearx.tangramconfig.observable

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

interface OnSubscribe<T> {
    fun subscribe(subscriber: (T) -> Unit)
}

interface ErrorHandler {
    fun onError(it: Throwable)
}

class Scheduler private constructor(private val executor: Executor) {
    fun run(block: () -> Unit) = executor.execute(block)

    companion object {
        private val IO = Scheduler(Executors.newCachedThreadPool())

        fun io(): Scheduler = IO

        fun execute(block: () -> Unit) = IO.run(block)
    }
}

class Observable<T> private constructor(
    private val onSubscribe: OnSubscribe<T>,
    private val onDispose: () -> Unit,
    private val scheduler: Scheduler? = null
) {
    private val subscribers = CopyOnWriteArrayList<(T) -> Unit>()
    private val errorHandlers = CopyOnWriteArrayList<(Throwable) -> Unit>()
    private var upstream: Observable<*>? = null

    fun emit(value: T) {
        subscribers.forEach { s -> scheduler?.run { s(value) } ?: s(value) }
    }

    fun emitError(error: Throwable) {
        errorHandlers.forEach { it(error) }
    }

    fun subscribe(onNext: (T) -> Unit, onError: ((Throwable) -> Unit)? = null) {
        subscribers.add(onNext)
        onError?.let { errorHandlers.add(it) }
        onSubscribe.subscribe { emit(it) }
    }

    fun dispose() {
        subscribers.clear()
        errorHandlers.clear()
        onDispose()
    }

    fun observeOn(scheduler: Scheduler): Observable<T> {
        val source = this
        return Observable(object : OnSubscribe<T> {
            override fun subscribe(subscriber: (T) -> Unit) {
                source.subscribe(subscriber)
            }
        }, { source.dispose() }, scheduler)
    }

    fun <R> map(transform: (T) -> R): Observable<R> {
        val source = this
        return Observable(object : OnSubscribe<R> {
            override fun subscribe(subscriber: (R) -> Unit) {
                source.subscribe({ subscriber(transform(it)) })
            }
        }, { source.dispose() })
    }

    companion object {
        fun <T> create(onSubscribe: OnSubscribe<T>, onDispose: () -> Unit): Observable<T> = Observable(onSubscribe, onDispose)
    }
}
