// Stand-in for the kotlinx.coroutines and Compose runtime flow pieces under the shrunk names: shared
// flow members, the frame clock, the collector lambdas and the first-matching helper.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** subscriptionCount. */
fun <T> MutableSharedFlow<T>.g(): StateFlow<Int> = subscriptionCount

/** emit. */
suspend fun <T> MutableSharedFlow<T>.n(value: T) = emit(value)

/** MonotonicFrameClock: [c] waits for the next frame and runs the callback with its time. */
interface FrameClock : CoroutineContext.Element {
    suspend fun c(onFrame: WithFrameMillisLambda): Any?

    override val key: CoroutineContext.Key<*> get() = Key

    companion object Key : CoroutineContext.Key<FrameClock>
}

/** The frame callback of kind 1, taking frame nanos and handing millis to [inner]. */
class WithFrameMillisLambda(private val inner: EmptyFrameLambda, @Suppress("UNUSED_PARAMETER") kind: Byte) {
    fun invoke(frameTimeNanos: Long): Any? = inner.invoke(frameTimeNanos / 1_000_000L)
}

/** The body run on that frame: nothing is done with the time. */
class EmptyFrameLambda(@Suppress("UNUSED_PARAMETER") kind: Byte) {
    fun invoke(@Suppress("UNUSED_PARAMETER") frameTimeMillis: Long): Any? = Unit
}

/** A shared flow collected forever. */
class x71(private val flow: SharedFlow<Any?>) {
    suspend fun d(collector: y9): Nothing = flow.collect(collector)
}

/** Keeps the latest value that kind 1 collected for it, once a frame has passed. */
class u4 {
    @JvmField var value: Any? = null

    fun observe(scope: CoroutineScope, source: x71): Job =
        scope.launch { MultiStepCoroutine(source, this@u4, MultiStepCoroutine.KIND_FRAME_THEN_COLLECT).run(this) }
}

class y9(private val target: u4, @Suppress("UNUSED_PARAMETER") kind: Byte) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        target.value = value
    }
}

/** A follow-up that runs once a job has completed (kind 7 and up). */
fun interface ek1 {
    fun d()

    fun after(scope: CoroutineScope, job: Job): Job = scope.launch { MultiStepCoroutine(job, this@ek1, 7.toByte()).run(this) }
}

/** The predicate lambda of kind 4: a subscriber count above zero. */
class xd0(
    @Suppress("UNUSED_PARAMETER") arity: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    @Suppress("UNUSED_PARAMETER") kind: Byte,
) {
    fun invoke(value: Any?): Boolean = (value as Int) > 0
}

/** filterNotNull through SuspendInvoker mode 1. */
fun notNullValues(upstream: Flow<Any?>): Flow<Any?> = flow { upstream.collect(SuspendInvoker(this, SuspendInvoker.MODE_RESET)) }

/** Maps each emitted list to a list state holder through SuspendInvoker's list mode. */
fun listStates(upstream: Flow<Any?>): Flow<Any?> = flow { upstream.collect(SuspendInvoker(this, 2.toByte())) }

/** A list supplier (kind 0). */
class vo(private val list: List<*>, @Suppress("UNUSED_PARAMETER") kind: Byte) : () -> List<*> {
    override fun invoke(): List<*> = list
}

/** A list state: its items come from [items]; [structural] tells whether equal lists count as unchanged. */
class xb0(private val items: () -> List<*>, @JvmField val structural: Boolean, @JvmField val key: Any?) {
    val value: List<*> get() = items()
}

object n8 {
    @JvmField val j: Any? = null
}

// Bridges that call kotlinx with an explicit continuation, as compiled suspend code does.

/** Runs [body] for [completion]; a real suspend lambda, so a later resume goes through the caller's dispatcher. */
fun callSuspend(completion: Continuation<Any?>, body: suspend () -> Any?): Any? =
    body.startCoroutineUninterceptedOrReturn(completion)

@Suppress("UNCHECKED_CAST")
fun Function2<Any?, Any?, Any?>.asScopeBlock() = this as suspend CoroutineScope.() -> Any?

object Coroutines {
    @JvmStatic fun withContext(context: CoroutineContext, block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>): Any? =
        callSuspend(completion) { kotlinx.coroutines.withContext(context, block.asScopeBlock()) }

    @JvmStatic fun coroutineScope(block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>): Any? =
        callSuspend(completion) { kotlinx.coroutines.coroutineScope(block.asScopeBlock()) }
}

object Flows {
    @JvmStatic fun first(flow: Flow<Any?>, completion: Continuation<Any?>): Any? = callSuspend(completion) { flow.first() }

    @JvmStatic fun collect(flow: Flow<Any?>, collector: FlowCollector<Any?>, completion: Continuation<Any?>): Any? =
        callSuspend(completion) { flow.collect(collector) }
}

/** A suspend lambda with a CoroutineScope receiver, as kotlinx starts it: invoke(receiver, completion). */
abstract class ScopeLambda : Function2<Any?, Any?, Any?> {
    abstract suspend fun run(scope: CoroutineScope): Any?

    override fun invoke(scope: Any?, completion: Any?): Any? =
        callSuspend(completion as Continuation<Any?>) { run(scope as CoroutineScope) }
}
