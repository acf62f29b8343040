package app.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Fails [continuation] with [exception] and then rethrows [exception] to the caller.
 */
fun resumeWithException(continuation: Continuation<*>, exception: Throwable) {
    // The finally block resumes continuation before the exception leaves, so both the coroutine
    // and this caller see the failure.
    try {
        throw exception
    } finally {
        continuation.resumeWith(Result.failure(exception))
    }
}

/**
 * Creates a coroutine from this block and starts it cancellably through the dispatcher of [completion].
 */
@InternalCoroutinesApi
fun <T> (suspend () -> T).startCoroutine(
    completion: Continuation<T>
) {
    try {
        // intercepted() routes the first resume through the interceptor of completion's context,
        // so the body may run later on another thread.
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        // A failure while creating or dispatching fails completion and is also rethrown to the
        // caller.
        resumeWithException(completion, e)
    }
}

/**
 * Creates a coroutine from this block on [receiver] and starts it cancellably through the dispatcher
 * of [completion]; [onCancellation] is handed to the cancellable resume.
 */
@InternalCoroutinesApi
fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // onCancellation is handed on unchanged; this function never calls it itself.
        createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        resumeWithException(completion, e)
    }
}

/**
 * Resumes [continuation] with Unit through its dispatcher; a failure is delivered to [caller] and rethrown.
 */
@InternalCoroutinesApi
fun resumeDispatched(continuation: Continuation<Unit>, caller: Continuation<*>) {
    try {
        continuation.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        // The failure goes to caller, not to continuation, which never started.
        resumeWithException(caller, e)
    }
}
