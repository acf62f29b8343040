@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.internal.probeCoroutineCreated

/**
 * Runs this block in the current call frame, with the thread context of [completion] applied,
 * until it first suspends. A failure or a result produced without suspending resumes [completion].
 */
public fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    // All later resumes must use the returned continuation, since the probe may wrap completion.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The context is restored in finally, so it is undone when the block first suspends,
        // returns or throws, not when the coroutine finishes.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous failure goes to completion instead of the caller; returning here keeps
        // completion from being resumed twice.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will resume completion itself later, so nothing is
    // delivered here.
    if (value !== COROUTINE_SUSPENDED) {
        // The cast is unchecked because T is erased, so a wrong type surfaces only where the value
        // is used.
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Same as [startCoroutineUndispatched], with the block invoked on [receiver].
 */
internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedWithReceiver(
    receiver: R,
    completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Like [startCoroutineUndispatched], but leaves the thread context untouched.
 */
public fun <T> (suspend () -> T).startCoroutineDirect(completion: Continuation<T>): Unit {
    // The caller's thread context stays in effect while the block runs inline.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        startCoroutineUninterceptedOrReturn(actualCompletion)
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Like [startCoroutineDirect], with the block invoked on [receiver].
 */
internal fun <R, T> (suspend R.() -> T).startCoroutineDirectWithReceiver(
    receiver: R,
    completion: Continuation<T>
): Unit {
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Runs [startSuspend] on [receiver] with [scope] as its continuation and completes [scope] with the result.
 * Returns [COROUTINE_SUSPENDED] while the block or the children of [scope] are still running,
 * otherwise the final value; a failure is rethrown.
 */
internal fun <T, R> callUndispatchedInScope(
    scope: ScopeCoroutine<T>,
    receiver: R,
    startSuspend: suspend R.() -> T
): Any? {
    // A thrown exception becomes a completion state, so it passes through makeCompletingOnce like
    // a normal result, and the scope decides how to finish.
    var result = try {
        startSuspend.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // makeCompletingOnce answers COMPLETING_WAITING_CHILDREN while children of scope are still
    // active; scope then resumes its own continuation when they finish.
    result = scope.makeCompletingOnce(result)
    return if (result === COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED
    else if (result is CompletedExceptionally) throw result.cause
    else result.unboxState()
}

/**
 * Like [callUndispatchedInScope], but a [TimeoutCancellationException] raised by [scope] itself is not
 * rethrown: the block's own result is returned instead, or its own failure is rethrown.
 */
internal fun <T, R> callUndispatchedWithTimeout(
    scope: ScopeCoroutine<T>,
    window: R,
    startSuspend: suspend R.() -> T
): Any? {
    // Unlike callUndispatchedInScope, the block's raw result is kept, so it can be returned in
    // place of the timeout.
    val result = try {
        startSuspend.startCoroutineUninterceptedOrReturn(window, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = scope.makeCompletingOnce(result)
    return when {
        state === COMPLETING_WAITING_CHILDREN -> {
            COROUTINE_SUSPENDED
        }

        state is CompletedExceptionally -> {
            val exception = state.cause
            // The timeout fired by this scope is dropped in favour of what the block itself
            // produced. A timeout owned by another coroutine falls through and is rethrown.
            if (exception is TimeoutCancellationException && exception.coroutine === scope) {
                // When the block itself failed, its own cause is thrown, not the timeout.
                if (result is CompletedExceptionally) throw result.cause
                result
            } else {
                throw exception
            }
        }

        else -> {
            state.unboxState()
        }
    }
}
