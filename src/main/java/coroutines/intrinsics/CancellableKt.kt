package coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Creates the coroutine and starts it through the cancellable dispatch path; a failure while
 * doing so is passed to [completion] and rethrown.
 */
internal fun <R, T> (suspend (R) -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    try {
        // Intercepting first makes the start go through the context's dispatcher; onCancellation
        // runs if the job is cancelled before that start takes place.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }

/**
 * Completes the continuation with the failure and then rethrows it, so both the coroutine and the
 * direct caller see the error.
 */
private fun Continuation<*>.resumeWithException(e: Throwable) {
    resumeWith(Result.failure(e))
    throw e
}

internal fun Continuation<Unit>.resumeCancellableUnit(exceptionCompletion: Continuation<*>) =
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        exceptionCompletion.resumeWithException(e)
    }
