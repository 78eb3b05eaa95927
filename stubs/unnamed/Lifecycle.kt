// Stand-in for androidx lifecycle (Lifecycle, repeatOnLifecycle) and lifecycle-runtime-compose's
// collectAsStateWithLifecycle body: CoroutineStateMachine kind 3 runs them.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

enum class LifecycleState { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

/** Lifecycle (a LifecycleRegistry): observers hear each new state. */
open class LifecycleHolder(initial: LifecycleState) {
    var currentState: LifecycleState = initial
        private set
    private val observers = ArrayList<(LifecycleState) -> Unit>()

    /**
     * Only stores the callback without notifying it, unlike LifecycleRegistry, which at once
     * brings a new observer up to the current state; so the repeat body calls its observer by hand
     * with currentState.
     */
    fun addObserver(observer: (LifecycleState) -> Unit) {
        observers += observer
    }

    fun removeObserver(observer: (LifecycleState) -> Unit) {
        observers -= observer
    }

    fun moveTo(state: LifecycleState) {
        currentState = state
        observers.toList().forEach { it(state) }
    }
}

/** ProduceStateScope: the producer's scope with the state it writes. */
interface ChannelScope : CoroutineScope {
    var value: Any?
}

/** collectAsStateWithLifecycle's body: every value of [flow] goes to the state. */
class CollectLambda(
    private val flow: Flow<Any?>,
    private val context: CoroutineContext,
    private val state: ChannelScope,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : ScopeLambda() {
    override suspend fun run(scope: CoroutineScope): Any? {
        if (context == EmptyCoroutineContext) flow.collect { state.value = it } else withContext(context) { flow.collect { state.value = it } }
        return Unit
    }
}

/** repeatOnLifecycle's core: [block] runs while the state is at least [state], and it ends on DESTROYED. */
class LifecycleLambda(
    private val lifecycle: LifecycleHolder,
    private val state: LifecycleState,
    private val block: CollectLambda,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    @Suppress("UNUSED_PARAMETER") kind: Byte,
) : ScopeLambda() {
    /**
     * There is no check against INITIALIZED as the target state, unlike androidx's
     * repeatOnLifecycle, which throws IllegalArgumentException for it.
     */
    override suspend fun run(scope: CoroutineScope): Any? {
        var job: Job? = null
        var observer: ((LifecycleState) -> Unit)? = null
        try {
            suspendCancellableCoroutine { done ->
                val onState: (LifecycleState) -> Unit = { current ->
                    if (current < state) {
                        job?.cancel()
                        job = null
                    } else if (job == null) {
                        job = scope.launch { block.run(this) }
                    }
                    if (current == LifecycleState.DESTROYED && done.isActive) done.resume(Unit)
                }
                observer = onState
                lifecycle.addObserver(onState)
                onState(lifecycle.currentState)
            }
        } finally {
            job?.cancel()
            observer?.let(lifecycle::removeObserver)
        }
        return Unit
    }
}
