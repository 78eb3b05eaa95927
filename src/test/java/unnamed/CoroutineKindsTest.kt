/*
 * Tests coroutine-driven pieces under runBlocking or the virtual-time scheduler of runTest: a
 * drag-stop handler, the frame-then-collect kind of MultiStepCoroutine, a blinking cursor alpha,
 * wheel-delta handling, a follow-up that waits for a job, and flow adapters. Most tests launch
 * work, then yield or advance virtual time until a visible value changes. The long-running jobs
 * are cancelled at the end so that the outer scope can finish.
 */
package unnamed

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.MultiStepCoroutine.Companion.KIND_DRAG_STOP
import unnamed.MultiStepCoroutine.Companion.KIND_FRAME_THEN_COLLECT

@OptIn(ExperimentalCoroutinesApi::class)
class CoroutineKindsTest {
    @Test
    fun dragStopHandsOnTheAxisVelocity(): Unit = runBlocking {
        val velocities = mutableListOf<Float>()
        val velocity = v40(jn2.a(3f, 4f))
        // Both handlers get the same input, built from 3 and 4: the Vertical/true one must report
        // -4 and the Horizontal/false one 3. Each job is joined before the next starts, which
        // fixes the order of the list.
        e4(LayoutOrientation.Vertical, true, this) { velocities += it }.onDragStopped(velocity).join()
        e4(LayoutOrientation.Horizontal, false, this) { velocities += it }.onDragStopped(velocity).join()
        assertEquals(listOf(-4f, 3f), velocities)
    }

    @Test
    fun frameThenCollect(): Unit = runBlocking {
        val flow = MutableSharedFlow<Any?>(replay = 1)
        val target = u4()
        // Without the FrameClock that the launch below adds to its context, this kind throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runBlocking { MultiStepCoroutine(x71(flow), target, KIND_FRAME_THEN_COLLECT).run(this) } }
        val frames = mutableListOf<Any?>()
        val clock = object : FrameClock {
            // The clock calls the frame lambda once with 5,000,000 and records its result; the
            // test expects one frame whose result is Unit.
            override suspend fun c(onFrame: WithFrameMillisLambda): Any? = onFrame.invoke(5_000_000L).also { frames += it }
        }
        val job = launch(clock) { MultiStepCoroutine(x71(flow), target, KIND_FRAME_THEN_COLLECT).run(this) }
        // With replay = 1 the collector still gets "first" if it subscribes after this emit; the
        // loop yields until the target holds it.
        flow.emit("first")
        while (target.value == null) yield()
        assertEquals(listOf<Any?>(Unit), frames)
        assertEquals("first", target.value)
        job.cancel()
    }

    @Test
    fun cursorBlinksEvery500ms() = runTest {
        val blinking = sv(true)
        val job = launch { blinking.snapToVisibleAndAnimate() }
        runCurrent()
        // The blink starts at alpha 1, is 0 after 501 ms of virtual time and is back at 1 500 ms
        // later, so each phase lasts 500 ms.
        assertEquals(1f, blinking.c.i())
        advanceTimeBy(501)
        assertEquals(0f, blinking.c.i())
        advanceTimeBy(500)
        assertEquals(1f, blinking.c.i())
        // A second start cancels the running blink, which resets the alpha on its way out.
        val next = launch { blinking.snapToVisibleAndAnimate() }
        runCurrent()
        assertTrue(job.isCancelled)
        assertEquals(1f, blinking.c.i())
        next.cancel()
        runCurrent()
        assertEquals(0f, blinking.c.i())

        // Built with false, the cursor stays at alpha 1 through 2000 ms of virtual time.
        val steady = sv(false)
        val still = launch { steady.snapToVisibleAndAnimate() }
        advanceTimeBy(2000)
        assertEquals(1f, steady.c.i())
        still.cancel()
    }

    @Test
    fun wheelDeltasUseDensityThresholds(): Unit = runBlocking {
        val calls = mutableListOf<List<Any?>>()
        val density = object : b00 {
            override fun b() = 2f
            override fun n() = 1f
        }
        // The density stub answers 2 and 1; the handler is expected to receive the name, the delta
        // 7, a threshold of 12 and a speed of 2.
        val logic = i61(density, "logic") { a, item, threshold, speed -> calls += listOf(a, item.delta, threshold, speed) }
        logic.startReceiving(this)
        // h is read after the first start; after that job is cancelled and joined, h must be null
        // again, as the last assertion checks.
        val job = logic.h!!
        logic.startReceiving(this)
        logic.g.send(e61(7L))
        // A single entry in calls shows that the item was handled once, although start was called
        // twice.
        while (calls.isEmpty()) yield()
        job.cancel()
        job.join()
        assertEquals(listOf(listOf("logic", 7L, 12f, 2f)), calls)
        assertNull(logic.h)
    }

    @Test
    fun followUpRunsAfterTheJob(): Unit = runBlocking {
        val order = mutableListOf<String>()
        // This job yields before it records, so "job" would come second if the follow-up did not
        // wait for it.
        val work = launch { yield(); order += "job" }
        ek1 { order += "follow-up" }.after(this, work).join()
        assertEquals(listOf("job", "follow-up"), order)
    }

    @Test
    fun invokerModes(): Unit = runBlocking {
        // notNullValues drops the null; listStates yields one item whose value is the list [3].
        assertEquals(listOf<Any?>(1, 2), notNullValues(flowOf(1, null, 2)).toList())
        assertEquals(listOf(3), (listStates(flowOf(listOf(3))).toList().single() as xb0).value)
        // An element that is not a list makes listStates fail with ClassCastException during
        // collection; the drag-stop kind given Strings fails the same way.
        assertThrows(ClassCastException::class.java) { runBlocking { listStates(flowOf("x")).toList() } }
        assertThrows(ClassCastException::class.java) { runBlocking { MultiStepCoroutine("node", "x", KIND_DRAG_STOP).run(this) } }
    }
}
