/*
 * Runs one of nine suspend blocks, chosen by kind, on a shared coroutine class. Kinds 0 to 2 do
 * file work after a FileLambda step on the store's dispatcher: 0 moves a file, 1 copies a stream
 * into a file and 2 writes a bitmap as PNG. Kind 3 runs a collect block for a lifecycle state,
 * kind 4 reads the first DNS config list and updates a tile, and kind 5 runs a SessionRunner.
 * Kinds 6 to 8 run the recomposer loop, collect UI events and drive a scroll session. Each
 * instance keeps its captured arguments and locals in five untyped fields that create and
 * invokeSuspend read back by position, so their meaning depends on kind.
 */
package unnamed

import android.graphics.Bitmap
import android.service.quicksettings.Tile
import com.flashsphere.privatednsqs.service.PrivateDnsTileService
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.Serializable
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.Flow

/**
 * Several suspend blocks sharing one class: [kind] selects the block, [started] marks
 * that the block is being resumed after it suspended once.
 */
class CoroutineStateMachine private constructor(
    val kind: Byte,
    val subject: Any?,
    var source: Any?,
    val input: Any?,
    var target: Any?,
    var temp: Any?,
    completion: Continuation<Any?>?,
) : SuspendBlock(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * False on first entry to invokeSuspend. Each block sets it to true before its first possible
     * suspension, so a later resume takes the branch that restores locals from the fields instead
     * of starting the work again.
     */
    var started: Boolean = false

    /**
     * Used for kinds 1 and 2. The store goes to subject, the file to source and the stream or
     * bitmap to input; create reads them back from those same fields.
     */
    constructor(
        store: FileStore,
        file: File,
        value: Any?,
        completion: Continuation<Any?>?,
        kind: Byte,
    ) : this(kind, store, file, value, null, null, completion)

    /**
     * Used for kind 4. The tile goes to subject and the service to input.
     */
    constructor(
        service: PrivateDnsTileService,
        tile: Tile,
        completion: Continuation<Any?>?,
    ) : this(4.toByte(), tile, null, service, null, null, completion)

    /**
     * Used for kind 0. The source file goes to target and the destination goes to input, which is
     * the order create and invokeSuspend read them back in.
     */
    constructor(
        from: File,
        store: FileStore,
        to: File,
        completion: Continuation<Any?>?,
    ) : this(0.toByte(), store, null, to, from, null, completion)

    /**
     * Used for kinds 3 and 7. first goes to source, second to target, third to input and fourth to
     * subject, so argument order and field order differ.
     */
    constructor(
        first: Any?,
        second: Serializable?,
        third: Any?,
        fourth: Any?,
        completion: Continuation<Any?>?,
        kind: Byte,
    ) : this(kind, fourth, first, third, second, null, completion)

    /**
     * Used for kinds 6 and 8. first goes to target, second to input and third to subject; source
     * is left for the receiver scope that create assigns.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        completion: Continuation<Any?>?,
        kind: Byte,
    ) : this(kind, third, null, second, first, null, completion)

    /**
     * Used for kind 5. The owner is stored in temp and the optional handle in subject. Kind 5 only
     * tests the handle for null.
     */
    constructor(
        owner: SessionOwner,
        state: SessionState,
        request: SessionRequest,
        action: SharedValue,
        handle: SessionHandle?,
        completion: Continuation<Any?>?,
    ) : this(5.toByte(), handle, state, action, request, owner, completion)

    override fun invoke(value: Any?, completion: Any?): Any? {
        // The receiver must match the kind: 3 takes ChannelScope, 8 takes ScrollingScope, and
        // every other kind takes CoroutineScope. Any other type fails the cast.
        val argument: Any = when (kind.toInt()) {
            3 -> value as ChannelScope
            8 -> value as ScrollingScope
            else -> value as CoroutineScope
        }
        // The receiver acts as a template holding the captured arguments. Each call builds a fresh
        // instance through create and starts it with Unit, so started and the saved locals are
        // never shared between runs.
        return (create(completion as Continuation<Any?>, argument) as CoroutineStateMachine).invokeSuspend(Unit)
    }

    /**
     * Copies the captured fields into a new instance whose started flag is false. The value
     * argument is the receiver scope: kinds 3 and 7 store it in temp, kinds 6 and 8 store it in
     * source, and kinds 0, 1, 2, 4 and 5 ignore it.
     */
    override fun create(completion: Continuation<Any?>, value: Any?): Continuation<Any?> {
        return when (kind.toInt()) {
            // target holds the source file and input holds the destination, so passing them back
            // through the kind-0 constructor rebuilds the same layout.
            0 -> CoroutineStateMachine(target as File, subject as FileStore, input as File, completion)

            1 -> CoroutineStateMachine(subject as FileStore, source as File, input as InputStream, completion, 1.toByte())

            2 -> CoroutineStateMachine(subject as FileStore, source as File, input as Bitmap, completion, 2.toByte())

            3 -> CoroutineStateMachine(
                source as LifecycleHolder,
                target as LifecycleState,
                input as Flow<Any?>,
                subject as CoroutineContext,
                completion,
                3.toByte(),
            ).also { it.temp = value }

            4 -> CoroutineStateMachine(input as PrivateDnsTileService, subject as Tile, completion)

            5 -> CoroutineStateMachine(
                temp as SessionOwner,
                source as SessionState,
                target as SessionRequest,
                input as SharedValue,
                subject as SessionHandle?,
                completion,
            )

            6 -> CoroutineStateMachine(
                target as RecomposeLoop,
                input as RecomposeBlock,
                subject as FrameClock,
                completion,
                6.toByte(),
            ).also { it.source = value }

            7 -> CoroutineStateMachine(
                source as Flow<Any?>,
                target as UiSetting,
                input as UiHandler,
                subject as UiStore,
                completion,
                7.toByte(),
            ).also { it.temp = value }

            else -> CoroutineStateMachine(
                target as ScrollSession,
                input as ScrollLogic,
                subject as ValueRef,
                completion,
                8.toByte(),
            ).also { it.source = value }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind.toInt()) {
            // Moves target to input and returns true, or returns false if the source is absent or
            // any step throws.
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                if (!started) {
                    // On first entry, a failed start result is rethrown before any work is done.
                    Failures.throwOnFailure(result)
                }
                val outcome: Any = try {
                    run move@{
                        val from: File
                        val to: File
                        // On resume, the files come back from temp and source, because locals do
                        // not survive a suspension. Only the failure of the FileLambda step is
                        // checked; its value is not used.
                        if (started) {
                            to = source as File
                            from = temp as File
                            Failures.throwOnFailure(result)
                        } else {
                            from = target as File
                            val store = subject as FileStore
                            to = input as File
                            // A missing source file yields false without suspending and without
                            // logging.
                            if (!from.exists()) {
                                return@move false
                            }
                            // The files are saved before the call that may suspend, because the
                            // resumed branch reads them back from these fields.
                            temp = from
                            source = to
                            started = true
                            // Runs FileLambda for the destination on the store's dispatcher. The
                            // move happens only after that step completes.
                            if (Coroutines.withContext(store.dispatcher, FileLambda(to, null, 1.toByte()), this) === suspended) {
                                return suspended
                            }
                        }
                        // REPLACE_EXISTING lets the move overwrite a destination that is already
                        // present.
                        Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING)
                        true
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that it is not turned into a false result like
                    // other errors.
                    throw e
                } catch (e: Throwable) {
                    // Any other error, including a failure rethrown on resume, is wrapped so it
                    // can be logged and reported as false.
                    ResultFailure(e)
                }
                if (Results.exceptionOrNull(outcome) != null) {
                    FailureLog.logFailure()
                }
                // A successful move returns true. Any wrapped failure returns false after being
                // logged once.
                return if (outcome is ResultFailure) false else outcome
            }

            1 -> {
                val suspended = COROUTINE_SUSPENDED
                if (!started) {
                    Failures.throwOnFailure(result)
                }
                // Copies the stream into the file. The stream is saved in target and the file in
                // temp across the suspension, and errors are handled the same way as in kind 0.
                val outcome: Any = try {
                    val file: File
                    val stream: InputStream
                    if (started) {
                        stream = target as InputStream
                        file = temp as File
                        Failures.throwOnFailure(result)
                    } else {
                        val store = subject as FileStore
                        file = source as File
                        stream = input as InputStream
                        temp = file
                        target = stream
                        started = true
                        if (Coroutines.withContext(store.dispatcher, FileLambda(file, null, 1.toByte()), this) === suspended) {
                            return suspended
                        }
                    }
                    // The file is opened only after the FileLambda step finishes. Opening it this
                    // way truncates any existing content.
                    val output = FileOutputStream(file)
                    try {
                        stream.copyTo(output)
                    } catch (e: Throwable) {
                        // The output is closed with the copy error attached, then the error is
                        // rethrown to the outer handler. On success it is closed just below, so
                        // both paths close it.
                        Closeables.closeFinally(output, e)
                        throw e
                    }
                    output.close()
                    true
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    ResultFailure(e)
                }
                if (Results.exceptionOrNull(outcome) != null) {
                    FailureLog.logFailure()
                }
                return if (outcome is ResultFailure) false else outcome
            }

            2 -> {
                val suspended = COROUTINE_SUSPENDED
                if (!started) {
                    Failures.throwOnFailure(result)
                }
                val outcome: Any = try {
                    val file: File
                    val bitmap: Bitmap
                    if (started) {
                        bitmap = target as Bitmap
                        file = temp as File
                        Failures.throwOnFailure(result)
                    } else {
                        val store = subject as FileStore
                        file = source as File
                        bitmap = input as Bitmap
                        temp = file
                        target = bitmap
                        started = true
                        if (Coroutines.withContext(store.dispatcher, FileLambda(file, null, 1.toByte()), this) === suspended) {
                            return suspended
                        }
                    }
                    val output = FileOutputStream(file)
                    try {
                        // The bitmap is written as PNG, a lossless format, so the quality value
                        // 100 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                    } catch (e: Throwable) {
                        Closeables.closeFinally(output, e)
                        throw e
                    }
                    output.close()
                    true
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    ResultFailure(e)
                }
                if (Results.exceptionOrNull(outcome) != null) {
                    FailureLog.logFailure()
                }
                return if (outcome is ResultFailure) false else outcome
            }

            3 -> {
                val suspended = COROUTINE_SUSPENDED
                // On resume the inner block has already finished, so only its failure is checked
                // and the result is Unit.
                if (started) {
                    Failures.throwOnFailure(result)
                } else {
                    Failures.throwOnFailure(result)
                    val scope = temp as ChannelScope
                    val lifecycle = source as LifecycleHolder
                    val state = target as LifecycleState
                    val block = CollectLambda(input as Flow<Any?>, subject as CoroutineContext, scope, null)
                    started = true
                    // The check happens after started is set, so an INITIALIZED state ends this
                    // run without starting the inner block.
                    if (state == LifecycleState.INITIALIZED) {
                        Errors.requireFailed("repeatOnLifecycle cannot start work with the INITIALIZED lifecycle state.")
                        return null
                    }
                    // If the lifecycle is already DESTROYED, the inner block never runs and Unit
                    // is returned at once.
                    if (lifecycle.currentState != LifecycleState.DESTROYED &&
                        Coroutines.coroutineScope(LifecycleLambda(lifecycle, state, block, null, 6.toByte()), this) === suspended
                    ) {
                        return suspended
                    }
                }
                return Unit
            }

            4 -> {
                var service = input as PrivateDnsTileService
                val suspended = COROUTINE_SUSPENDED
                val privateDns: PrivateDns
                val configs: Any?
                val tile: Tile
                // On resume, the config list is the value delivered to the continuation, and the
                // tile, service and resolver come back from the fields.
                if (started) {
                    privateDns = target as PrivateDns
                    tile = source as Tile
                    service = temp as PrivateDnsTileService
                    Failures.throwOnFailure(result)
                    configs = result
                } else {
                    Failures.throwOnFailure(result)
                    tile = subject as Tile
                    privateDns = service.privateDns
                    val flow = service.dnsConfigsFlow
                    temp = service
                    source = tile
                    target = privateDns
                    started = true
                    // Waits for the first list emitted by the service's config flow. If it is
                    // available at once, execution continues in this call without suspending.
                    configs = Flows.first(flow, this)
                    if (configs === suspended) {
                        return suspended
                    }
                }
                // The resolved config comes from the list, and the cast fails if the emitted value
                // is not a List.
                val config = privateDns.resolve(configs as List<*>)
                service.updateTile(tile, config)
                return Unit
            }

            5 -> {
                val suspended = COROUTINE_SUSPENDED
                // The runner's result arrives as the resume value and is returned unchanged.
                if (started) {
                    Failures.throwOnFailure(result)
                    return result
                }
                Failures.throwOnFailure(result)
                val owner = temp as SessionOwner
                // The owner is passed in two places. The last argument is true only when a handle
                // was supplied.
                val runner = SessionRunner(
                    owner,
                    (source as SessionState).config.value,
                    0,
                    owner,
                    target as SessionRequest,
                    input as SharedValue,
                    (subject as SessionHandle?) != null,
                )
                started = true
                // A result produced without suspending is returned directly. Otherwise this
                // instance is resumed later through the started branch.
                val outcome = runner.run(this)
                return if (outcome === suspended) suspended else outcome
            }

            6 -> {
                val suspended = COROUTINE_SUSPENDED
                val job: Job
                val handle: ObserverHandle
                if (started) {
                    handle = temp as ObserverHandle
                    job = source as Job
                } else {
                    Failures.throwOnFailure(result)
                    job = (source as CoroutineScope).coroutineContext.job
                    val loop = target as RecomposeLoop
                    // Under the state lock, a recorded close cause is rethrown, a state at or
                    // below ShuttingDown throws, and an existing runner job throws. Only after all
                    // three checks does this job claim the runner slot.
                    synchronized(loop.stateLock) {
                        val cause = loop.closeCause
                        if (cause != null) {
                            throw cause
                        }
                        if ((loop.state.value as RecomposeState).compareTo(RecomposeState.ShuttingDown) <= 0) {
                            throw IllegalStateException("Recomposer shut down")
                        }
                        if (loop.runnerJob != null) {
                            throw IllegalStateException("Recomposer already running")
                        }
                        loop.runnerJob = job
                        if (loop.pendingContinuation() != null) {
                            RuntimeErrors.fail("called outside of runRecomposeAndApplyChanges")
                        }
                    }
                    // Registers an apply observer for this loop. The global snapshot is advanced
                    // before the observer is added under the snapshot lock.
                    val observer = ApplyObserver(target as RecomposeLoop, 20.toByte())
                    Snapshots.advanceGlobal(Snapshots.NO_OP)
                    synchronized(Snapshots.lock) {
                        Snapshots.applyObservers = Snapshots.applyObservers + observer
                    }
                    handle = ObserverHandle(observer)
                    // Append this recomposer's info to the shared running set, retrying until the swap wins.
                    val info = (target as RecomposeLoop).info
                    // Adds info at the end of a linked ordered set and retries until compareAndSet
                    // wins. For an empty set, info becomes both first and last, with both links at
                    // END_OF_CHAIN. For a set whose last element is L, L gains info as its next
                    // link and info gets L as its previous link. If info is already present,
                    // updated is current and the loop stops without a swap.
                    do {
                        val running = RecomposeLoop.runningInfos
                        val current = running.value as OrderedSet
                        val end = SharedValue.END_OF_CHAIN
                        val links = current.links
                        val updated = if (links.containsKey(info)) {
                            current
                        } else if (current.isEmpty()) {
                            OrderedSet(info, info, links.put(info, Links(end, end)))
                        } else {
                            val last = current.last
                            val lastLinks = links.get(last)!! as Links
                            OrderedSet(
                                current.first,
                                info,
                                links.put(last, Links(lastLinks.previous, info)).put(info, Links(last, end)),
                            )
                        }
                    } while (current !== updated && !running.compareAndSet(current, updated))
                }
                // Errors are caught into failure instead of being thrown, so the cleanup after
                // this block runs on both success and failure.
                val failure: Throwable? = try {
                    if (started) {
                        Failures.throwOnFailure(result)
                    } else {
                        val loop = target as RecomposeLoop
                        // The list of compositions is taken under the lock, and their slot tables
                        // are then walked outside it.
                        val compositions: List<*> = synchronized(loop.stateLock) {
                            loop.knownCompositions()
                        }
                        val size = compositions.size
                        for (index in 0 until size) {
                            // Every scope entry in every known composition is invalidated before
                            // the block starts.
                            for (slot in (compositions[index] as TrackedComposition).slotTable.slots) {
                                val scope = slot as? ScopeEntry
                                if (scope != null) {
                                    val composition = scope.composition
                                    composition?.invalidate(scope, null)
                                }
                            }
                        }
                        val block = BlockLambda(input as RecomposeBlock, subject as FrameClock, null, 16.toByte())
                        // The job and observer handle are saved so the resumed branch can dispose
                        // and release them.
                        source = job
                        temp = handle
                        started = true
                        if (Coroutines.coroutineScope(block, this) === suspended) {
                            return suspended
                        }
                    }
                    null
                } catch (e: Throwable) {
                    e
                }
                // Cleanup runs on every path that reached the try. The observer is disposed first,
                // then the runner slot and the running-set entry are released.
                handle.dispose()
                val loop = target as RecomposeLoop
                synchronized(loop.stateLock) {
                    // The slot is cleared only if it still holds this job, so a different runner
                    // is left in place.
                    if (loop.runnerJob === job) {
                        loop.runnerJob = null
                    }
                    if (loop.pendingContinuation() != null) {
                        RuntimeErrors.fail("called outside of runRecomposeAndApplyChanges")
                    }
                }
                RunningRecomposers.remove((target as RecomposeLoop).info)
                // A captured failure is rethrown only after cleanup has finished.
                if (failure != null) {
                    throw failure
                }
                return Unit
            }

            // Collects the events flow with an EventLambda built from the scope, setting, handler
            // and store. The result is Unit once collection ends.
            7 -> {
                val suspended = COROUTINE_SUSPENDED
                if (started) {
                    Failures.throwOnFailure(result)
                } else {
                    Failures.throwOnFailure(result)
                    val scope = temp as CoroutineScope
                    val events = source as Flow<Any?>
                    val collector = EventLambda(scope, target as UiSetting, input as UiHandler, subject as UiStore, null)
                    started = true
                    if (Flows.collect(events, collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            else -> {
                // Applies drag deltas to the scroll session until an event marked final arrives.
                // Between deltas it receives the next event, which may suspend.
                val logic = input as ScrollLogic
                val ref = subject as ValueRef
                val session = target as ScrollSession
                val suspended = COROUTINE_SUSPENDED
                var next: Any?
                var holder: ValueRef
                val scope: ScrollingScope
                if (started) {
                    holder = temp as ValueRef
                    scope = source as ScrollingScope
                    Failures.throwOnFailure(result)
                    next = result
                } else {
                    Failures.throwOnFailure(result)
                    scope = source as ScrollingScope
                    // The first event's delta is converted, reversed if needed, scrolled through
                    // scope and applied to the session logic before any event is received.
                    val delta = logic.reverseIfNeeded(logic.toFloat((ref.value as DeltaEvent).delta))
                    val sessionLogic = session.logic
                    sessionLogic.applyDelta(
                        sessionLogic.toFloat(scope.scrollBy(1, sessionLogic.reverseOffsetIfNeeded(sessionLogic.toOffset(delta))))
                    )
                    // A final first event ends the loop after a single scroll step.
                    if ((ref.value as DeltaEvent).isFinal) {
                        return Unit
                    }
                    val events = session.events
                    source = scope
                    temp = ref
                    started = true
                    // Waits for the next event in a child scope. Any value other than
                    // COROUTINE_SUSPENDED lets the loop continue without suspending.
                    next = Coroutines.coroutineScope(ReceiveLambda(events, null, 19.toByte()), this)
                    if (next === suspended) {
                        return suspended
                    }
                    holder = ref
                }
                // Each pass stores the received event in ref, records velocity, may merge a queued
                // event, scrolls, and then either stops on a final event or receives again.
                while (true) {
                    holder.value = next
                    val event = ref.value as DeltaEvent
                    val tracker = session.tracker
                    // The delta packs x into the high 32 bits and y into the low 32 bits as float
                    // bits. For example, a high word of 0x3F800000 gives x = 1.0.
                    val time = event.timeMillis
                    val offset = event.delta
                    (tracker.xTracker as AxisVelocityTracker).addDataPoint(Float.fromBits((offset shr 32).toInt()), time)
                    (tracker.yTracker as AxisVelocityTracker).addDataPoint(Float.fromBits((offset and 0xffffffffL).toInt()), time)
                    // tryReceive does not suspend. If an event is already queued, its velocity is
                    // recorded and it is merged into the current event, so both deltas are applied
                    // in one scrollBy call.
                    val pending = ScrollSession.tryReceive(session.events)
                    if (pending != null) {
                        val pendingTracker = session.tracker
                        val pendingTime = pending.timeMillis
                        val pendingOffset = pending.delta
                        (pendingTracker.xTracker as AxisVelocityTracker).addDataPoint(Float.fromBits((pendingOffset shr 32).toInt()), pendingTime)
                        (pendingTracker.yTracker as AxisVelocityTracker).addDataPoint(Float.fromBits((pendingOffset and 0xffffffffL).toInt()), pendingTime)
                        ref.value = (ref.value as DeltaEvent).merge(pending)
                    }
                    val delta = logic.reverseIfNeeded(logic.toFloat((ref.value as DeltaEvent).delta))
                    val sessionLogic = session.logic
                    sessionLogic.applyDelta(
                        sessionLogic.toFloat(scope.scrollBy(1, sessionLogic.reverseOffsetIfNeeded(sessionLogic.toOffset(delta))))
                    )
                    if ((ref.value as DeltaEvent).isFinal) {
                        return Unit
                    }
                    val events = session.events
                    source = scope
                    temp = ref
                    started = true
                    next = Coroutines.coroutineScope(ReceiveLambda(events, null, 19.toByte()), this)
                    if (next === suspended) {
                        // Leaving the loop means the receive has suspended. The next resume enters
                        // the started branch with the received event as its result.
                        break
                    }
                    holder = ref
                }
                // Reached only after the receive suspends, since a final event returns Unit from
                // inside the loop.
                return suspended
            }
        }
    }
}
