// Stand-in for Compose foundation's gesture pieces: drag stop (kind 0), the cursor blink (kind 2)
// and mouse-wheel scrolling (kind 5), with the packed Velocity they use.
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/** Velocity packed as x float bits in the high 32 bits and y in the low 32. */
object jn2 {
    @JvmStatic fun a(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

    @JvmStatic fun b(velocity: Long): Float = Float.fromBits((velocity shr 32).toInt())

    @JvmStatic fun c(velocity: Long): Float = Float.fromBits((velocity and 0xffffffffL).toInt())

    @JvmStatic fun f(scale: Float, velocity: Long): Long = a(b(velocity) * scale, c(velocity) * scale)
}

/** DragEvent.DragStopped with its packed velocity. */
class v40(@JvmField val a: Long)

/** DraggableNode: a drag stop hands the velocity along the node's axis to onDragStopped. */
class e4(
    @JvmField val v: LayoutOrientation,
    private val reverseDirection: Boolean,
    private val scope: CoroutineScope,
    private val onDragStopped: suspend (Float) -> Unit,
) {
    fun w1(): Boolean = reverseDirection

    suspend fun v1(velocity: Float) = onDragStopped(velocity)

    fun onDragStopped(event: v40): Job =
        scope.launch(start = CoroutineStart.UNDISPATCHED) { MultiStepCoroutine(this@e4, event, MultiStepCoroutine.KIND_DRAG_STOP).run(this) }
}

/** CursorAnimationState: the cursor alpha blinks while [a] holds. */
class sv(@JvmField val a: Boolean) {
    @JvmField val c = FloatState(0f)
    private val job = AtomicReference<Job?>(null)

    suspend fun snapToVisibleAndAnimate() = coroutineScope {
        MultiStepCoroutine(job.getAndSet(coroutineContext.job), this@sv, MultiStepCoroutine.KIND_CURSOR_BLINK).run(this)
    }
}

/** MouseWheelScrollDelta: the packed offset of one wheel event. */
class e61(@JvmField val delta: Long)

/** MouseWheelScrollingLogic: wheel deltas queue in [g]; [d] dispatches one to the scrolling logic [a]. */
class i61(
    @JvmField val c: b00,
    @JvmField val a: Any?,
    private val dispatch: suspend (Any?, e61, Float, Float) -> Unit,
) {
    @JvmField val g = Channel<e61>(Channel.UNLIMITED)
    @JvmField var h: Job? = null

    suspend fun d(logic: Any?, item: e61, thresholdPx: Float, speedPxPerMs: Float) = dispatch(logic, item, thresholdPx, speedPxPerMs)

    fun startReceiving(scope: CoroutineScope) {
        if (h == null) h = scope.launch { MultiStepCoroutine(this@i61, MultiStepCoroutine.KIND_MOUSE_WHEEL).run(this) }
    }
}

// Event collection (CoroutineStateMachine kind 7) and the scroll session (kind 8).

/** The setting the collector was started with; its owner keeps it Serializable. */
typealias UiSetting = java.io.Serializable

/** What the handled events build up (e.g. the ongoing interactions). */
typealias UiStore = MutableList<Any?>

fun interface UiHandler {
    fun handle(scope: CoroutineScope, setting: UiSetting, store: UiStore, event: Any?)
}

/** Kind 7's collector: each event goes to the handler. */
class EventLambda(
    private val scope: CoroutineScope,
    private val setting: UiSetting,
    private val handler: UiHandler,
    private val store: UiStore,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = handler.handle(scope, setting, store, value)
}

/** A scroll delta: [delta] packs x and y like jn2; the final one ends the session. */
class DeltaEvent(@JvmField val delta: Long, @JvmField val timeMillis: Long, @JvmField val isFinal: Boolean) {
    fun merge(other: DeltaEvent) =
        DeltaEvent(jn2.a(jn2.b(delta) + jn2.b(other.delta), jn2.c(delta) + jn2.c(other.delta)), other.timeMillis, other.isFinal)
}

/** Ref.ObjectRef. */
class ValueRef(@JvmField var value: Any?)

/** VelocityTracker1D: one axis's samples as (time, value). */
class AxisVelocityTracker {
    @JvmField val samples = ArrayList<Pair<Long, Float>>()

    fun addDataPoint(value: Float, timeMillis: Long) {
        samples += timeMillis to value
    }
}

class VelocityTracker {
    @JvmField val xTracker = AxisVelocityTracker()
    @JvmField val yTracker = AxisVelocityTracker()
}

/** NestedScrollScope: scrolls by an offset and answers the part consumed. */
fun interface ScrollingScope {
    fun scrollBy(source: Int, offset: Long): Long
}

/** ScrollingLogic along one axis, maybe reversed; [applyDelta] adds up what was consumed. */
class ScrollLogic(private val vertical: Boolean, private val reverse: Boolean) {
    @JvmField var consumed = 0f

    fun toFloat(offset: Long): Float = if (vertical) jn2.c(offset) else jn2.b(offset)

    fun toOffset(value: Float): Long = if (vertical) jn2.a(0f, value) else jn2.a(value, 0f)

    fun reverseIfNeeded(value: Float): Float = if (reverse) -value else value

    fun reverseOffsetIfNeeded(offset: Long): Long = if (reverse) jn2.f(-1f, offset) else offset

    fun applyDelta(value: Float): Float {
        consumed += value
        return consumed
    }
}

/** A scroll session: its logic, the queued deltas and the velocity tracker. */
class ScrollSession(@JvmField val logic: ScrollLogic) {
    @JvmField val events = Channel<DeltaEvent>(Channel.UNLIMITED)
    @JvmField val tracker = VelocityTracker()

    companion object {
        @JvmStatic fun tryReceive(events: Channel<DeltaEvent>): DeltaEvent? = events.tryReceive().getOrNull()
    }
}

/** Kind 19: the next delta of the session. */
class ReceiveLambda(
    private val events: Channel<DeltaEvent>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    @Suppress("UNUSED_PARAMETER") kind: Byte,
) : ScopeLambda() {
    override suspend fun run(scope: CoroutineScope): Any? = events.receive()
}
