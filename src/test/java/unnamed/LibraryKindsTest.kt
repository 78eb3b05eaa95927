/*
 * Drives several kinds of CoroutineStateMachine directly, together with a recomposition runner.
 * The start helper invokes a block with a receiver and the caller's continuation, so a kind can
 * suspend; other kinds run as a coroutineScope block. Each test checks the value a kind returns
 * and what it leaves in shared state: a lifecycle, a store list, a scroll session or the global
 * snapshot observers.
 */
package unnamed

import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import org.junit.Assert.*
import org.junit.Test

class LibraryKindsTest {
    /** Starts [block] with [receiver], as the library that owns the kind does. */
    private suspend fun start(block: CoroutineStateMachine, receiver: Any?): Any? =
        suspendCoroutineUninterceptedOrReturn { block.invoke(receiver, it) }

    /**
     * Returns the message of whatever the block throws, or null when it completes, so refusals can
     * be compared as text.
     */
    private suspend fun failure(block: suspend () -> Unit) = runCatching { block() }.exceptionOrNull()?.message

    @Test
    fun lifecycleCollectionRunsWhileStarted(): Unit = runBlocking {
        val lifecycle = LifecycleHolder(LifecycleState.CREATED)
        val flow = MutableStateFlow<Any?>(1)
        // The object is both the receiver the kind writes into and a CoroutineScope that delegates
        // to the runBlocking scope.
        val state = object : ChannelScope, CoroutineScope by this {
            override var value: Any? = null
        }
        suspend fun kind3(target: LifecycleState) = start(CoroutineStateMachine(lifecycle, target, flow, EmptyCoroutineContext, null, 3.toByte()), state)
        // INITIALIZED is refused before any collection starts.
        assertEquals("repeatOnLifecycle cannot start work with the INITIALIZED lifecycle state.", failure { kind3(LifecycleState.INITIALIZED) })
        val job = launch { kind3(LifecycleState.STARTED) }
        yield()
        // At CREATED, which is below STARTED, nothing is collected; moving to RESUMED starts the
        // collection, and the flow's current value 1 arrives in value.
        assertNull(state.value)
        lifecycle.moveTo(LifecycleState.RESUMED)
        yield()
        assertEquals(1, state.value)
        lifecycle.moveTo(LifecycleState.DESTROYED)
        // DESTROYED ends the kind so the job completes; started again on the destroyed lifecycle,
        // the kind returns Unit at once.
        job.join()
        assertEquals(Unit, kind3(LifecycleState.STARTED))
    }

    @Test
    fun imageChainAnswersWhatTheInterceptorsGive(): Unit = runBlocking {
        // The first step yields and then proceeds with a request for "b"; the last step reports
        // the initial request, the current request and the placeholder flag.
        val loader = SessionState(listOf<SessionStep>({ yield(); it.proceed(SessionOwner("b")) }, {
            "${it.initialRequest.data} ${it.request.data} ${it.isPlaceholderCached}"
        }))
        fun kind5(handle: SessionHandle?) = CoroutineStateMachine(SessionOwner("a"), loader, SessionRequest(96, 96), SharedValue(), handle, null)
        // A non-null SessionHandle gives isPlaceholderCached true; with null it is false.
        assertEquals("a b true", coroutineScope(kind5(SessionHandle(null)).asScopeBlock()))
        assertEquals("a b false", coroutineScope(kind5(null).asScopeBlock()))
    }

    @Test
    fun recomposerRunnerRefusesAndCleansUp(): Unit = runBlocking(object : FrameClock {
        override suspend fun c(onFrame: WithFrameMillisLambda): Any? = null
    }) {
        val loop = RecomposeLoop()
        val composition = TrackedComposition(SlotTable(arrayOfNulls(2)))
        // Slot 1 holds a scope entry for the composition itself; inside the runner, exactly one
        // apply observer and one invalidation are expected.
        composition.slotTable.slots[1] = ScopeEntry(composition)
        loop.compositions += composition
        fun cleanedUp() = loop.runnerJob == null && Snapshots.applyObservers.isEmpty() && RecomposeLoop.runningInfos.value.isEmpty()
        loop.recompositionRunner {
            assertEquals(1 to 1, Snapshots.applyObservers.size to composition.invalidations.size)
            assertSame(loop.info, RecomposeLoop.runningInfos.value.first)
            // A second runner started while one is active fails with "Recomposer already running".
            assertEquals("Recomposer already running", failure { loop.recompositionRunner {} })
            yield()
        }
        // Whether the block finishes normally or throws, the runner clears its job, the apply
        // observers and the running infos afterwards.
        assertTrue(cleanedUp())
        assertEquals("failed", failure { loop.recompositionRunner { throw IOException("failed") } })
        assertTrue(cleanedUp())
        // In ShuttingDown a new runner is refused; once closeCause is set, its message is reported
        // instead.
        loop.state.value = RecomposeState.ShuttingDown
        assertEquals("Recomposer shut down", failure { loop.recompositionRunner {} })
        loop.closeCause = IOException("closed")
        assertEquals("closed", failure { loop.recompositionRunner {} })
    }

    @Test
    fun eventsGoToTheHandlerUntilTheFlowEnds(): Unit = runBlocking {
        val store = mutableListOf<Any?>()
        val events = flow {
            emit(1)
            yield()
            emit(2)
        }
        // The handler appends the setting and the event to the store list, one entry for each
        // emitted value; the kind returns Unit when the flow completes.
        val handler = UiHandler { _, setting, into, event -> into += "$setting $event" }
        assertEquals(Unit, coroutineScope(CoroutineStateMachine(events, "press", handler, store, null, 7.toByte()).asScopeBlock()))
        assertEquals(listOf("press 1", "press 2"), store)
    }

    @Test
    fun scrollSessionMergesQueuedDeltasUntilTheFinalOne(): Unit = runBlocking {
        val logic = ScrollLogic(vertical = true, reverse = false)
        val session = ScrollSession(logic)
        val scrolled = mutableListOf<Float>()
        // The scope records one float for each offset and consumes the whole offset; the expected
        // floats equal the y inputs.
        val scope = ScrollingScope { _, offset -> offset.also { scrolled += jn2.c(it) } }
        suspend fun kind8(y: Float, final: Boolean) = start(CoroutineStateMachine(session, logic, ValueRef(DeltaEvent(jn2.a(0f, y), 1, final)), null, 8.toByte()), scope)
        // A final event scrolls 5 and returns without waiting for more.
        kind8(5f, true)
        val job = launch { kind8(4f, false) }
        yield()
        // Deltas 1 and 2, queued while the non-final 4 is running, are merged into one scroll of 3
        // that ends at the final event; the tracker keeps samples (2, 1) and (3, 2).
        session.events.trySend(DeltaEvent(jn2.a(0f, 1f), 2, false))
        session.events.trySend(DeltaEvent(jn2.a(0f, 2f), 3, true))
        job.join()
        assertEquals(listOf(5f, 4f, 3f), scrolled)
        assertEquals(listOf(2L to 1f, 3L to 2f), session.tracker.yTracker.samples)
        // consumed totals every scroll: 5 + 4 + 3 = 12.
        assertEquals(12f, logic.consumed)
    }
}
