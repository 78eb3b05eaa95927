// Stand-in for kotlinx.coroutines internals under short names: channel flows, their default capacity
// and the sharing configuration that shareIn/stateIn build.
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow

/** ChannelFlow: context `f`, capacity `g`, overflow `h`; `b()` its upstream without channel operators. */
abstract class em(@JvmField val f: CoroutineContext, @JvmField val g: Int, @JvmField val h: BufferOverflow) : Flow<Any?> {
    abstract fun b(): Flow<Any?>?
}

/** Channel.CHANNEL_DEFAULT_CAPACITY (private in the library): the BUFFERED capacity. */
object am {
    @JvmField val b: Int = System.getProperty("kotlinx.coroutines.channels.defaultBuffer")?.toIntOrNull() ?: 64
}

/** SharingConfig (package-private in the library): how shareIn buffers its upstream. */
class t7<T>(
    @JvmField val a: Int, @JvmField val b: BufferOverflow, @JvmField val c: CoroutineContext, @JvmField val d: Flow<T>,
)
