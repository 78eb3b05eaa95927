// Stand-in for Compose foundation's gesture pieces: drag stop (kind 0), the cursor blink (kind 2)
// and mouse-wheel scrolling (kind 5), with the packed Velocity they use.
package unnamed

import java.util.concurrent.atomic.AtomicReference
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
    @JvmField val v: id1,
    private val reverseDirection: Boolean,
    private val scope: CoroutineScope,
    private val onDragStopped: suspend (Float) -> Unit,
) {
    fun w1(): Boolean = reverseDirection

    suspend fun v1(velocity: Float) = onDragStopped(velocity)

    fun onDragStopped(event: v40): Job =
        scope.launch(start = CoroutineStart.UNDISPATCHED) { MultiStepCoroutine(this@e4, event, MultiStepCoroutine.KIND_EXPR).run(this) }
}

/** CursorAnimationState: the cursor alpha blinks while [a] holds. */
class sv(@JvmField val a: Boolean) {
    @JvmField val c = FloatState(0f)
    private val job = AtomicReference<Job?>(null)

    suspend fun snapToVisibleAndAnimate() = coroutineScope {
        MultiStepCoroutine(job.getAndSet(coroutineContext.job), this@sv, MultiStepCoroutine.KIND_BODY).run(this)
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
        if (h == null) h = scope.launch { MultiStepCoroutine(this@i61, MultiStepCoroutine.KIND_RELEASE).run(this) }
    }
}
