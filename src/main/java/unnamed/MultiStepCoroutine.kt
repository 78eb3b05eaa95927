package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive

/**
 * Coroutine bodies run in a scope, the one to run chosen by [kind].
 */
class MultiStepCoroutine(
    val source: Any?,
    val arg: Any?,
    val kind: Byte,
) {

    constructor(arg: Any?, kind: Byte) : this(null, arg, kind)

    /**
     * Each kind casts source and arg to the types its branch expects; a mismatch throws
     * ClassCastException.
     */
    suspend fun run(scope: CoroutineScope): Any? =
        when (kind) {
            // Applies the velocity, negated when the node is reversed, along the node's orientation.
            KIND_DRAG_STOP -> {
                val node = source as e4
                val velocity = (arg as v40).a
                val scaled = if (node.w1()) jn2.f(-1.0f, velocity) else jn2.f(1.0f, velocity)
                node.v1(if (node.v == LayoutOrientation.Vertical) jn2.c(scaled) else jn2.b(scaled))
                Unit
            }

            // Waits on the frame clock, then collects the flow; does not return normally.
            KIND_FRAME_THEN_COLLECT -> {
                coroutineContext.monotonicFrameClock.c(WithFrameMillisLambda(EmptyFrameLambda(14.toByte()), 1.toByte()))
                (source as x71).d(y9(arg as u4, 0.toByte()))
            }

            // Cancels the previous job, then toggles the value between 1 and 0 every 500 ms
            // while enabled; the value is reset to 0 when the coroutine ends.
            KIND_CURSOR_BLINK -> {
                val state = arg as sv
                (source as Job?)?.cancelAndJoin()
                try {
                    state.c.j(1.0f)
                    // When not enabled, the value stays at 1 until cancellation, and the finally
                    // block then resets it.
                    if (!state.a) awaitCancellation()
                    while (true) {
                        delay(500L)
                        state.c.j(0.0f)
                        delay(500L)
                        state.c.j(1.0f)
                    }
                } finally {
                    state.c.j(0.0f)
                }
            }

            // Applies an update to the store, reading the state first when the update expects it.
            KIND_STORE_UPDATE -> {
                val update = arg as StoreUpdate
                val store = source as DataStoreImpl
                when (val state = store.m.k()) {
                    is StoreData -> store.b().b(TransformAndWrite(store, update.d, update.a, null))
                    is StoreReadError, is StoreUninitialized -> {
                        // Reference comparison: the error is rethrown unless the update was made
                        // against this exact state object; only then does e() run before the
                        // update is applied.
                        if (state !== update.c) throw (state as StoreReadError).b
                        store.e()
                        store.b().b(TransformAndWrite(store, update.d, update.a, null))
                    }
                    is StoreFinal -> throw state.b
                    is StoreUnknown ->
                        error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
            }

            // Waits on the repository's events, then sends the value to them.
            KIND_SEND_EVENT -> {
                val events = (source as Repository).events
                m10.s(events.g(), xd0(2, null, 1.toByte()))
                events.n(arg as UiEvent)
                Unit
            }

            // Handles received items while the scope is active; clears the target's field when done.
            KIND_MOUSE_WHEEL -> {
                val target = arg as i61
                try {
                    // The finally block clears h also when receive throws, such as on cancellation
                    // or a closed channel.
                    while (scope.coroutineContext.isActive) {
                        val item = target.g.receive() as e61
                        val scaledLarge = target.c.y(6.0f)
                        val scaledSmall = target.c.y(1.0f)
                        val a = target.a
                        target.d(a, item, scaledLarge, scaledSmall)
                    }
                } finally {
                    target.h = null
                }
                Unit
            }

            // Passes received values to the block until the counter drops to zero.
            KIND_ACTOR -> {
                val work = arg as SimpleActor
                // The counter must be positive on entry; starting at zero, decrementAndGet would
                // skip 0 and the loop would end only through cancellation or failure.
                check(((work.i as MessageCounter).g as AtomicInteger).get() > 0)
                while (true) {
                    (work.f as CoroutineScope).coroutineContext.ensureActive()
                    val block = work.g as suspend (Any?) -> Any?
                    val value = (work.h as ReceiveChannel<*>).receive()
                    block(value)
                    // Each value is handled before the count drops, so a counter of 3 handles
                    // exactly three values.
                    if (((work.i as MessageCounter).g as AtomicInteger).decrementAndGet() == 0) break
                }
                Unit
            }

            // Waits for the job, then runs the follow-up.
            else -> {
                (source as Job).join()
                (arg as ek1).d()
                Unit
            }
        }

    companion object {
        const val KIND_DRAG_STOP = 0.toByte()
        const val KIND_FRAME_THEN_COLLECT = 1.toByte()
        const val KIND_CURSOR_BLINK = 2.toByte()
        const val KIND_STORE_UPDATE = 3.toByte()
        const val KIND_SEND_EVENT = 4.toByte()
        const val KIND_MOUSE_WHEEL = 5.toByte()
        const val KIND_ACTOR = 6.toByte()
    }
}
