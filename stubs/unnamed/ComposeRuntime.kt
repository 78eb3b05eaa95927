// Stand-in for the Compose runtime: the Composer with positional remember slots in keyed groups, the
// Composition that composes its content again when a state it read changes, states, effects,
// rememberSaveable, snapshots and state records, and the opaque runtime values. The composer here never
// skips, so changed flags pass through unchanged and every composition runs the whole content.
package unnamed

import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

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

class Snapshot(val id: Long) {
    /** The read observer of the current thread: the composition that is composing here, if any. */
    fun e(): Any? = StateCell.reader.get()
}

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

/** RememberObserver: a remembered value that hears when the composition takes it up and lets it go. */
interface SlotObserver {
    fun remembered() {}

    fun forgotten()
}

/** RecomposeScope of a restart group; [block] is the lambda that composes the group again. */
class RecomposeScope {
    @JvmField var block: Function2<Any?, Any?, Any?>? = null
}

/** CompositionLocal: the value a composition provides for it, else its default. */
class CompositionLocal(private val default: () -> Any?) {
    fun defaultValue(): Any? = default()
}

/** One line of the recorded screen: what a composable showed and the action it offers. */
class UiRecord(
    @JvmField val kind: String, @JvmField val text: String, @JvmField val checked: Boolean?, @JvmField val depth: Int,
    private val action: Function1<Any?, Any?>?,
) {
    /** Presses the control: a click, a switch (to [value], else the other state), a field's new text. */
    @JvmOverloads fun press(value: Any? = null): Any? = checkNotNull(action) { "$kind '$text' has no action" }(value)

    override fun toString(): String = "  ".repeat(depth) + when (kind) {
        "switch" -> (if (checked == true) "[x] " else "[ ] ") + text
        "button" -> "($text)"
        "divider" -> "--------"
        "text" -> text
        else -> "$kind: $text"
    }
}

/**
 * Composer. Slots live in groups (a start call opens one, its end call closes it) matched by key among the
 * groups that the parent had last time, so content that comes and goes keeps the other groups' slots in place.
 */
class Composer internal constructor(private val owner: Composition) : ComposerHandle {
    companion object {
        /** What K() gives for a slot not filled yet. */
        @JvmField val Empty: Any = DefaultValue()
    }

    private class Group(val key: Int) {
        val slots = ArrayList<Any?>()
        var kids = ArrayList<Group>()
        val scope = RecomposeScope()
    }

    private class Frame(val group: Group) {
        var slot = 0
        val old = ArrayList(group.kids)
        val kids = ArrayList<Group>()
    }

    private val root = Group(0)
    private val frames = ArrayList<Frame>()
    private val forgotten = ArrayList<SlotObserver>()
    private val applied = ArrayList<() -> Unit>()

    /** What the last composition showed, in order. */
    @JvmField val nodes = ArrayList<UiRecord>()
    @JvmField val locals = HashMap<CompositionLocal, Any?>()
    @JvmField var depth = 0
    internal val scope: CoroutineScope get() = owner.scope

    internal fun compose(content: Function2<Any?, Any?, Any?>) {
        nodes.clear()
        frames.clear()
        frames.add(Frame(root))
        val previous = StateCell.reader.get()
        StateCell.reader.set(owner)
        try {
            content(this, 0)
        } finally {
            StateCell.reader.set(previous)
        }
        end()
        apply()
    }

    internal fun dispose() {
        drop(root)
        root.slots.clear()
        root.kids.clear()
        apply()
    }

    private fun apply() {
        forgotten.asReversed().forEach { it.forgotten() }
        forgotten.clear()
        val run = ArrayList(applied)
        applied.clear()
        run.forEach { it() }
    }

    private fun drop(value: Any?) {
        if (value is SlotObserver) forgotten.add(value)
    }

    private fun drop(group: Group) {
        group.slots.forEach(::drop)
        group.kids.forEach(::drop)
    }

    private fun start(key: Int) {
        val frame = frames.last()
        val at = frame.old.indexOfFirst { it.key == key }
        val group = if (at >= 0) frame.old.removeAt(at) else Group(key)
        frame.kids.add(group)
        frames.add(Frame(group))
    }

    private fun end(): Group {
        val frame = frames.removeAt(frames.size - 1)
        val slots = frame.group.slots
        while (slots.size > frame.slot) drop(slots.removeAt(slots.size - 1))
        frame.old.forEach(::drop)
        frame.group.kids = frame.kids
        return frame.group
    }

    /** rememberedValue */
    fun K(): Any? {
        val frame = frames.last()
        val slots = frame.group.slots
        if (frame.slot == slots.size) slots.add(Composer.Empty)
        return slots[frame.slot++]
    }

    /** updateRememberedValue: replaces the slot that K() read last. */
    fun f0(value: Any?) {
        val frame = frames.last()
        val old = frame.group.slots.set(frame.slot - 1, value)
        if (old !== value) {
            drop(old)
            if (value is SlotObserver) applied.add(value::remembered)
        }
    }

    /** changed, by equality */
    fun f(value: Any?): Boolean = (K() != value).also { if (it) f0(value) }

    /** changed, by identity */
    fun h(value: Any?): Boolean = (K() !== value).also { if (it) f0(value) }

    fun startRestartGroup(key: Int): Composer = also { start(key) }

    fun startReplaceGroup(key: Int) = start(key)

    @Suppress("UNUSED_PARAMETER")
    fun endReplaceGroup(isNode: Boolean) {
        end()
    }

    fun endRestartGroup(): RecomposeScope? = end().scope

    override fun shouldExecute(parametersChanged: Int, flags: Boolean): Boolean = true

    override fun skipToGroupEnd() {
        val frame = frames.last()
        frame.slot = frame.group.slots.size
        frame.kids.addAll(frame.old)
        frame.old.clear()
    }

    fun consume(local: CompositionLocal): Any? = if (locals.containsKey(local)) locals[local] else local.defaultValue()

    /** CompositionLocalProvider */
    fun provide(local: CompositionLocal, value: Any?, content: () -> Unit) {
        val had = locals.containsKey(local)
        val old = locals.put(local, value)
        try {
            content()
        } finally {
            if (had) locals[local] = old else locals.remove(local)
        }
    }

    /** Runs [effect] once this composition has been applied. */
    fun sideEffect(effect: () -> Unit) {
        applied.add(effect)
    }

    @JvmOverloads fun record(kind: String, text: String, checked: Boolean? = null, action: Function1<Any?, Any?>? = null): UiRecord =
        UiRecord(kind, text, checked, depth, action).also(nodes::add)
}

/**
 * Composition: composes [content] with its composer, and again whenever a state that a composition read
 * changes. [scheduler] decides where that runs (at once by default; a host may post it to its main thread).
 * Launched effects run in [scope].
 */
class Composition @JvmOverloads constructor(private val content: Function2<Any?, Any?, Any?>, context: CoroutineContext = Dispatchers.Unconfined) {
    @JvmField val scope = CoroutineScope(context + SupervisorJob())
    @JvmField val composer = Composer(this)
    @JvmField var scheduler: (Runnable) -> Unit = { it.run() }
    @Volatile private var composing = false
    @Volatile private var pending = false
    @Volatile private var disposed = false

    val nodes: List<UiRecord> get() = composer.nodes

    @Synchronized fun compose() {
        if (disposed) return
        composing = true
        try {
            do {
                pending = false
                composer.compose(content)
            } while (pending && !disposed)
        } finally {
            composing = false
        }
    }

    fun invalidate() {
        if (composing) pending = true else if (!disposed) scheduler(Runnable { compose() })
    }

    @Synchronized fun dispose() {
        disposed = true
        composer.dispose()
        scope.cancel()
    }

    /** The first recorded node showing [text]. */
    fun find(text: String): UiRecord = nodes.first { it.text == text }

    /** The recorded screen, one node a line. */
    fun screen(): String = nodes.joinToString("\n")
}

/** The read side of a state: compositions that read it compose again when it is written. */
class StateCell {
    private val readers = CopyOnWriteArraySet<Composition>()

    fun read() {
        (reader.get() as? Composition)?.let(readers::add)
    }

    fun written() = readers.forEach { it.invalidate() }

    companion object {
        /** The composition reading states on this thread (null while reads are not observed). */
        @JvmField val reader = ThreadLocal<Any?>()
    }
}

/** State */
interface State {
    val value: Any?
}

/** MutableState */
interface MutableState : State {
    override var value: Any?
}

/** mutableStateOf with the structural equality policy. */
class StateValue(initial: Any?) : MutableState {
    private val cell = StateCell()
    private var current = initial

    override var value: Any?
        get() = current.also { cell.read() }
        set(value) {
            if (current != value) {
                current = value
                cell.written()
            }
        }
}

fun mutableStateOf(value: Any?): MutableState = StateValue(value)

/** MutableFloatState: `i` reads, `j` writes. */
class FloatState(initial: Float) {
    private val cell = StateCell()
    private var current = initial

    fun i(): Float = current.also { cell.read() }

    fun j(value: Float) {
        if (current != value) {
            current = value
            cell.written()
        }
    }
}

/** SnapshotStateList: a list whose readers compose again when it changes. */
class SnapshotStateList @JvmOverloads constructor(items: Collection<Any?> = emptyList()) : AbstractMutableList<Any?>() {
    private val cell = StateCell()
    private val items = ArrayList(items)

    override val size: Int get() = items.size.also { cell.read() }

    override fun get(index: Int): Any? = items[index].also { cell.read() }

    override fun add(index: Int, element: Any?) = items.add(index, element).also { cell.written() }

    override fun removeAt(index: Int): Any? = items.removeAt(index).also { cell.written() }

    override fun set(index: Int, element: Any?): Any? = items.set(index, element).also { cell.written() }
}

/** DisposableEffect's result. */
fun interface Disposable {
    fun dispose()
}

/** DisposableEffectScope: what a disposable effect receives. */
object DisposableScope {
    @JvmStatic fun onDispose(block: () -> Unit): Disposable = Disposable(block)
}

private class DisposableEffectSlot(val key: Any?, val effect: Function1<Any?, Any?>) : SlotObserver {
    private var result: Disposable? = null

    override fun remembered() {
        result = effect(DisposableScope) as Disposable
    }

    override fun forgotten() {
        result?.dispose()
    }
}

private class LaunchedEffectSlot(val key: Any?, val block: Function2<Any?, Any?, Any?>, val scope: CoroutineScope) : SlotObserver {
    private var job: Job? = null

    @Suppress("UNCHECKED_CAST")
    override fun remembered() {
        job = scope.launch(block = block as suspend CoroutineScope.() -> Unit)
    }

    override fun forgotten() {
        job?.cancel()
    }
}

/** DisposableEffect(key): runs on entry and when the key changes; disposes on change and on leaving. */
fun DisposableEffect(key: Any?, effect: Function1<Any?, Any?>, ph: Composer) {
    val held = ph.K()
    if (held !is DisposableEffectSlot || held.key != key) ph.f0(DisposableEffectSlot(key, effect))
}

/** LaunchedEffect(key): launches on entry and when the key changes; cancels on change and on leaving. */
fun LaunchedEffect(block: Function2<Any?, Any?, Any?>, ph: Composer, key: Any?) {
    val held = ph.K()
    if (held !is LaunchedEffectSlot || held.key != key) ph.f0(LaunchedEffectSlot(key, block, ph.scope))
}

/** SideEffect: runs after every composition. */
fun SideEffect(effect: Function0<Any?>, ph: Composer) = ph.sideEffect { effect() }

private class Saved(val inputs: Array<Any?>, val value: Any?)

/** The frame clock of the context. */
val CoroutineContext.monotonicFrameClock: FrameClock
    get() = checkNotNull(this[FrameClock]) { "A MonotonicFrameClock is not available in this CoroutineContext." }

fun rememberSaveable(inputs: Array<Any?>, init: Function0<Any?>, ph: Composer, changed: Int): Any? =
    rememberSaveable(inputs, null, init, ph, changed)

/** rememberSaveable with a saver. The stand-in has no saved-state registry, so nothing is saved. */
@Suppress("UNUSED_PARAMETER")
fun rememberSaveable(inputs: Array<Any?>, saver: Saver?, init: Function0<Any?>, ph: Composer, changed: Int): Any? {
    val held = ph.K()
    if (held is Saved && held.inputs.contentEquals(inputs)) return held.value
    return init().also { ph.f0(Saved(inputs, it)) }
}

@Suppress("UNUSED_PARAMETER")
class Saver(private val saveBlock: Function2<Any?, Any?, Any?>, private val restoreBlock: Function1<Any?, Any?>, kind: Byte) {
    fun save(scope: Any?, value: Any?): Any? = saveBlock(scope, value)

    fun restore(saved: Any?): Any? = restoreBlock(saved)
}

/** Merged two-argument lambdas; kind 21 saves a MutableState's value with the captured Saver. */
class r(private val capture: Any?, private val kind: Byte) : Function2<Any?, Any?, Any?> {
    override fun invoke(first: Any?, second: Any?): Any? = when (kind.toInt()) {
        21 -> (capture as Saver).save(first, (second as State).value)
        else -> throw IllegalArgumentException("kind $kind")
    }
}

/**
 * Merged one-argument lambdas: kind 4 is a descriptor element's text (`name: serialName`); kind 7 restores
 * a MutableState with the captured Saver.
 */
class r21(private val capture: Any?, private val kind: Byte) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = when (kind.toInt()) {
        4 -> (capture as u02).let { "${it.e(value as Int)}: ${it.i(value).b()}" }
        7 -> mutableStateOf((capture as Saver).restore(value))
        else -> throw IllegalArgumentException("kind $kind")
    }
}

/** composeRuntimeError */
object gs {
    @JvmStatic fun b(message: String): Nothing =
        throw IllegalStateException("Compose Runtime internal error. Unexpected or incorrect use of the Compose internal runtime API ($message).")
}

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
        CoroutineStateMachine(this, block, kotlin.coroutines.coroutineContext.monotonicFrameClock, null, 6.toByte()).asScopeBlock(),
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
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    @Suppress("UNUSED_PARAMETER") kind: Byte,
) : ScopeLambda() {
    override suspend fun run(scope: kotlinx.coroutines.CoroutineScope): Any? = block(scope, clock)
}

object RuntimeErrors {
    @JvmStatic fun fail(message: String): Nothing = throw IllegalStateException(message)
}
