package unnamed

import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryKindsTest {
    /** Starts [block] with [receiver], as the library that owns the kind does. */
    private suspend fun start(block: CoroutineStateMachine, receiver: Any?): Any? =
        suspendCoroutineUninterceptedOrReturn { block.invoke(receiver, it) }

    @Test
    fun lifecycleCollectionRunsWhileStarted(): Unit = runBlocking {
        val lifecycle = LifecycleHolder(LifecycleState.CREATED)
        val flow = MutableStateFlow<Any?>(1)
        val state = object : ChannelScope, CoroutineScope by this {
            override var value: Any? = null
        }
        fun kind3(target: LifecycleState) = CoroutineStateMachine(lifecycle, target, flow, EmptyCoroutineContext, null, 3.toByte())
        assertThrows(IllegalArgumentException::class.java) { runBlocking { start(kind3(LifecycleState.INITIALIZED), state) } }
        val job = launch { start(kind3(LifecycleState.STARTED), state) }
        yield()
        assertNull(state.value)
        lifecycle.moveTo(LifecycleState.STARTED)
        yield()
        assertEquals(1, state.value)
        lifecycle.moveTo(LifecycleState.CREATED)
        flow.value = 2
        yield()
        assertEquals(1, state.value)
        lifecycle.moveTo(LifecycleState.RESUMED)
        yield()
        assertEquals(2, state.value)
        lifecycle.moveTo(LifecycleState.DESTROYED)
        job.join()
        assertEquals(Unit, start(kind3(LifecycleState.STARTED), state))
    }

    @Test
    fun imageChainAnswersWhatTheInterceptorsGive(): Unit = runBlocking {
        val loader = SessionState(listOf<SessionStep>({ yield(); it.proceed(SessionOwner("b")) }, {
            "${it.initialRequest.data} ${it.request.data} ${it.isPlaceholderCached} ${it.size.width}"
        }))
        fun kind5(handle: SessionHandle?) = CoroutineStateMachine(SessionOwner("a"), loader, SessionRequest(96, 96), SharedValue(), handle, null)
        assertEquals("a b true 96", coroutineScope(kind5(SessionHandle(null)).asScopeBlock()))
        assertEquals("a b false 96", coroutineScope(kind5(null).asScopeBlock()))
    }

    @Test
    fun recomposerRunnerRefusesAndCleansUp(): Unit = runBlocking {
        val clock = object : FrameClock {
            override suspend fun c(onFrame: li0): Any? = null
        }
        val loop = RecomposeLoop()
        val composition = TrackedComposition(SlotTable(arrayOfNulls(2)))
        composition.slotTable.slots[1] = ScopeEntry(composition)
        loop.compositions += composition
        val other = RecomposeLoop()
        withContext(clock) {
            loop.recompositionRunner {
                assertEquals(1, Snapshots.applyObservers.size)
                assertEquals(1, composition.invalidations.size)
                assertEquals("Recomposer already running", runCatching { loop.recompositionRunner {} }.exceptionOrNull()?.message)
                other.recompositionRunner { assertSame(other.info, RecomposeLoop.runningInfos.value.last) }
                yield()
            }
            val infos = RecomposeLoop.runningInfos.value
            assertTrue(infos.isEmpty() && infos.first === SharedValue.END_OF_CHAIN)
            assertTrue(loop.runnerJob == null && Snapshots.applyObservers.isEmpty())

            assertThrows(IOException::class.java) { runBlocking(clock) { loop.recompositionRunner { throw IOException() } } }
            assertTrue(loop.runnerJob == null && Snapshots.applyObservers.isEmpty() && RecomposeLoop.runningInfos.value.isEmpty())
            loop.state.value = RecomposeState.ShuttingDown
            assertEquals("Recomposer shut down", runCatching { loop.recompositionRunner {} }.exceptionOrNull()?.message)
            loop.closeCause = IOException("closed")
            assertEquals("closed", runCatching { loop.recompositionRunner {} }.exceptionOrNull()?.message)
        }
    }

    @Test
    fun eventsGoToTheHandlerUntilTheFlowEnds(): Unit = runBlocking {
        val store = mutableListOf<Any?>()
        val events = flow {
            emit(1)
            yield()
            emit(2)
        }
        val handler = UiHandler { _, setting, into, event -> into += "$setting $event" }
        assertEquals(Unit, coroutineScope(CoroutineStateMachine(events, "press", handler, store, null, 7.toByte()).asScopeBlock()))
        assertEquals(listOf("press 1", "press 2"), store)
    }

    @Test
    fun scrollSessionMergesQueuedDeltasUntilTheFinalOne(): Unit = runBlocking {
        val logic = ScrollLogic(vertical = true, reverse = false)
        val session = ScrollSession(logic)
        val scrolled = mutableListOf<Float>()
        val scope = ScrollingScope { _, offset -> offset.also { scrolled += jn2.c(it) } }
        fun kind8(first: DeltaEvent) = CoroutineStateMachine(session, logic, ValueRef(first), null, 8.toByte())
        start(kind8(DeltaEvent(jn2.a(0f, 5f), 1, true)), scope)
        assertEquals(listOf(5f), scrolled)

        val job = launch { start(kind8(DeltaEvent(jn2.a(0f, 4f), 1, false)), scope) }
        yield()
        session.events.trySend(DeltaEvent(jn2.a(0f, 1f), 2, false))
        session.events.trySend(DeltaEvent(jn2.a(0f, 2f), 3, true))
        job.join()
        assertEquals(listOf(5f, 4f, 3f), scrolled)
        assertEquals(listOf(2L to 1f, 3L to 2f), session.tracker.yTracker.samples)
        assertEquals(12f, logic.consumed)
        assertFalse(session.events.tryReceive().isSuccess)
    }
}
