// Stand-in for the image loader's request pipeline: a request runs through the loader's interceptor
// chain (SessionRunner), started by CoroutineStateMachine kind 5.
package unnamed

/** An interceptor: returns a result, or hands on through chain.proceed. */
typealias SessionStep = suspend (SessionRunner) -> Any?

/** ImageRequest. */
open class SessionOwner(@JvmField val data: Any?)

/** The requested Size. */
class SessionRequest(@JvmField val width: Int, @JvmField val height: Int)

/** The cached placeholder of a request. */
class SessionHandle(@JvmField val image: Any?)

/** The loader: its configured interceptors. */
class SessionState(interceptors: List<SessionStep>) {
    @JvmField val config: Lazy<List<SessionStep>> = lazyOf(interceptors)
}

/**
 * EventListener. Its companion's END_OF_CHAIN is the persistent collections' end marker, a name the
 * shrunk build gave both.
 */
open class SharedValue {
    companion object {
        @JvmField val END_OF_CHAIN = Any()
    }
}

/** RealInterceptorChain: the interceptor at [index] gets the chain that goes on with the next one. */
class SessionRunner(
    @JvmField val initialRequest: SessionOwner,
    private val interceptors: Any?,
    private val index: Int,
    @JvmField val request: SessionOwner,
    @JvmField val size: SessionRequest,
    @JvmField val eventListener: SharedValue,
    @JvmField val isPlaceholderCached: Boolean,
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun proceed(request: SessionOwner): Any? {
        val steps = interceptors as List<SessionStep>
        return steps[index](SessionRunner(initialRequest, steps, index + 1, request, size, eventListener, isPlaceholderCached))
    }

    fun run(completion: SuspendContinuation): Any? = callSuspend(completion) { proceed(request) }
}
