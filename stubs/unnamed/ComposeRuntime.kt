// Stand-in for the Compose runtime: the composer interface, snapshots and state records, and the
// opaque runtime values. The composer here never skips, so changed flags pass through unchanged.
package unnamed

/** Composer: whether a restartable group must run its body, and skipping it when it need not. */
interface ComposerHandle {
    fun shouldExecute(parametersChanged: Int, flags: Boolean): Boolean

    fun skipToGroupEnd()
}

open class BaseSupport {
    companion object {
        @JvmStatic fun updateChangedFlags(flags: Int): Int = flags

        /** A composable with a main and a fallback slot: both are composed, in that order. */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic fun renderLayout(
            modifier: UiModifier?, main: Function2<Any?, Any?, Any?>, fallback: Function2<Any?, Any?, Any?>?,
            palette: Palette?, seed: Long, start: Long, end: Long, mask: Long, clip: ClipShape?,
            composer: ComposerHandle, changed: Int,
        ) {
            main.invoke(composer, changed)
            fallback?.invoke(composer, changed)
        }
    }
}

class Snapshot(val id: Long)

object Snapshots {
    @JvmField var global = Snapshot(1)

    @JvmStatic fun current(): Snapshot = global

    @JvmField val lock = Any()

    @JvmField val NO_OP: () -> Unit = {}

    /** Told of each applied snapshot's changed states; replaced, never changed in place, under [lock]. */
    @JvmField var applyObservers: List<(Set<Any>, Snapshot) -> Unit> = emptyList()

    /** Runs [block], then closes the global snapshot and opens the next one. */
    @JvmStatic fun advanceGlobal(block: () -> Unit) = synchronized(lock) {
        block()
        global = Snapshot(global.id + 1)
    }
}

/** A snapshot state record stamped with the id of the snapshot that made it. */
abstract class TimedRecord(@JvmField var snapshotId: Long) {
    abstract fun createAt(timestamp: Long): TimedRecord

    abstract fun createDefault(): TimedRecord

    abstract fun copyFrom(other: TimedRecord)
}

/** The composer's empty-slot sentinel. */
class DefaultValue

class CallbackHolder(@JvmField val value: Any?)

interface ValueBinding

interface ValueProvider

interface ProvidedValue

interface PayloadValue

// The Recomposer's runner, CoroutineStateMachine kind 6, and what it touches.

enum class RecomposeState { ShutDown, ShuttingDown, Inactive, InactivePendingWork, Idle, PendingWork }

/** The recomposer's work loop, given the parent frame clock. */
typealias RecomposeBlock = suspend kotlinx.coroutines.CoroutineScope.(FrameClock) -> Unit

/** RecomposeScopeImpl: a restartable group of [composition]. */
class ScopeEntry(@JvmField val composition: TrackedComposition?)

class SlotTable(@JvmField val slots: Array<Any?>)

/** CompositionImpl: its slots, and the scopes invalidated since it last composed. */
class TrackedComposition(@JvmField val slotTable: SlotTable) {
    @JvmField val invalidations = LinkedHashSet<ScopeEntry>()

    @Suppress("UNUSED_PARAMETER")
    fun invalidate(scope: ScopeEntry, instance: Any?): Boolean = invalidations.add(scope)
}

class Links(@JvmField val previous: Any?, @JvmField val next: Any?)

/** PersistentHashMap: put and remove give new maps. */
class LinkMap(private val map: Map<Any?, Any?> = emptyMap()) {
    fun containsKey(key: Any?): Boolean = map.containsKey(key)

    fun get(key: Any?): Any? = map[key]

    fun put(key: Any?, value: Any?) = LinkMap(map + (key to value))

    fun remove(key: Any?) = LinkMap(map - key)

    fun isEmpty(): Boolean = map.isEmpty()
}

/** PersistentOrderedSet: each element's Links name its neighbours, END_OF_CHAIN past both ends. */
class OrderedSet(@JvmField val first: Any?, @JvmField val last: Any?, @JvmField val links: LinkMap) {
    fun isEmpty(): Boolean = links.isEmpty()

    fun minus(element: Any?): OrderedSet {
        val gone = links.get(element) as Links? ?: return this
        val end = SharedValue.END_OF_CHAIN
        var map = links.remove(element)
        if (gone.previous !== end) map = map.put(gone.previous, Links((map.get(gone.previous) as Links).previous, gone.next))
        if (gone.next !== end) map = map.put(gone.next, Links(gone.previous, (map.get(gone.next) as Links).next))
        return OrderedSet(if (first === element) gone.next else first, if (last === element) gone.previous else last, map)
    }
}

/** Recomposer, as far as its runner goes. */
class RecomposeLoop {
    @JvmField val stateLock = Any()
    @JvmField var closeCause: Throwable? = null
    @JvmField val state = kotlinx.coroutines.flow.MutableStateFlow(RecomposeState.Inactive)
    @JvmField var runnerJob: kotlinx.coroutines.Job? = null
    @JvmField val info = Any()
    @JvmField val compositions = ArrayList<TrackedComposition>()

    /** What applied snapshots changed, for the work loop; [workContinuation] is that loop waiting. */
    @JvmField val snapshotInvalidations = ArrayList<Set<Any>>()
    @JvmField var workContinuation: kotlin.coroutines.Continuation<Unit>? = null

    fun knownCompositions(): List<TrackedComposition> = compositions.toList()

    /** deriveStateLocked: the waiting work loop to resume, when there is work. */
    fun pendingContinuation(): Any? = if (snapshotInvalidations.isEmpty()) null else workContinuation

    suspend fun recompositionRunner(block: RecomposeBlock): Any? = kotlinx.coroutines.coroutineScope(
        CoroutineStateMachine(this, block, d20.C(kotlin.coroutines.coroutineContext), null, 6.toByte()).asScopeBlock(),
    )

    companion object {
        @JvmField val runningInfos = kotlinx.coroutines.flow.MutableStateFlow(
            OrderedSet(SharedValue.END_OF_CHAIN, SharedValue.END_OF_CHAIN, LinkMap()),
        )
    }
}

object RunningRecomposers {
    @JvmStatic fun remove(info: Any?) {
        do {
            val current = RecomposeLoop.runningInfos.value
            val updated = current.minus(info)
        } while (current !== updated && !RecomposeLoop.runningInfos.compareAndSet(current, updated))
    }
}

/** The recomposer's apply observer (kind 20): keeps what a snapshot apply changed for the work loop. */
class ApplyObserver(private val loop: RecomposeLoop, @Suppress("UNUSED_PARAMETER") kind: Byte) : (Set<Any>, Snapshot) -> Unit {
    override fun invoke(changed: Set<Any>, snapshot: Snapshot) {
        synchronized(loop.stateLock) { loop.snapshotInvalidations += changed }
    }
}

class ObserverHandle(private val observer: (Set<Any>, Snapshot) -> Unit) {
    fun dispose() = synchronized(Snapshots.lock) { Snapshots.applyObservers -= observer }
}

/** The work loop run in the runner's scope (kind 16). */
class BlockLambda(
    private val block: RecomposeBlock,
    private val clock: FrameClock,
    @Suppress("UNUSED_PARAMETER") completion: SuspendContinuation?,
    @Suppress("UNUSED_PARAMETER") kind: Byte,
) : ScopeLambda() {
    override suspend fun run(scope: kotlinx.coroutines.CoroutineScope): Any? = block(scope, clock)
}

object RuntimeErrors {
    @JvmStatic fun fail(message: String): Nothing = throw IllegalStateException(message)
}
