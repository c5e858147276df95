@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package coroutines.start

import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

object CoroutineStarter {

    /**
     * Runs [block] right away in the current thread with the thread context of [completion],
     * and resumes [completion] unless the block suspended.
     */
    @JvmStatic
    fun <T> startCoroutine(
        block: suspend () -> T,
        completion: Continuation<T>
    ) {
        // Resume through actualCompletion rather than completion, so the debug probe observes the
        // outcome.
        val actualCompletion = probeCoroutineCreated(completion)
        val value: Any? = try {
            val context = completion.context
            val probeResult = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(actualCompletion)
            } finally {
                // Runs even when the block throws, undoing updateThreadContext before completion is resumed.
                restoreThreadContext(context, probeResult)
            }
        } catch (e: Throwable) {
            // A synchronous throw from the block goes to completion, never to the caller.
            actualCompletion.resumeWith(Result.failure(e))
            return
        }
        // If the block suspended, it resumes completion itself later.
        if (value !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            actualCompletion.resumeWith(Result.success(value as T))
        }
    }

    @JvmStatic
    fun <R, T> startCoroutineWithReceiver(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>
    ) {
        // Same steps as startCoroutine, with receiver passed to the block.
        val actualCompletion = probeCoroutineCreated(completion)
        val value: Any? = try {
            val context = completion.context
            val probeResult = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
            } finally {
                restoreThreadContext(context, probeResult)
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

    @JvmStatic
    fun <T, R> startUndispatchedOrReturn(coroutine: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
        val result: Any? = try {
            block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
        } catch (e: Throwable) {
            // A synchronous throw is wrapped so it passes through coroutine.makeCompletingOnce like any other
            // result.
            CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = coroutine.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        // A CompletedExceptionally state is rethrown as its cause. Any other state is unwrapped by unboxState.
        if (state is CompletedExceptionally) throw state.cause
        return state.unboxState()
    }

    // Like startUndispatchedOrReturn, but a TimeoutCancellationException failure raised by this same coroutine
    // yields the block's own result instead of being thrown.
    @JvmStatic
    fun <T, R> startUndispatchedOrReturnChecked(
        coroutine: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
    ): Any? {
        var result: Any? = try {
            block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = coroutine.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        if (state is CompletedExceptionally) {
            val cause = state.cause
            // A TimeoutCancellationException whose coroutine is this coroutine returns the block's own value. If the block itself
            // threw, that exception is rethrown instead.
            if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                if (result is CompletedExceptionally) throw result.cause
            } else {
                throw cause
            }
        } else {
            result = state.unboxState()
        }
        return result
    }
}
