// Stand-in for androidx DataStore: one value kept in one file through a serializer. Updates go
// through an actor (MultiStepCoroutine kind 6) that runs handleUpdate (kind 3); readers collect the
// cache states through SuspendInvoker mode 0.
package unnamed

import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** The cache's state. */
sealed class a72

/** Data. */
class iw(@JvmField val b: Any?) : a72()

/** ReadException. */
class zl1(@JvmField val b: Throwable) : a72()

/** UnInitialized. */
object al2 : a72()

/** Final. */
class yb0(@JvmField val b: Throwable) : a72()

/** A state that no caller expects. */
object m91 : a72()

/** Message.Update: the transform, its ack, the state it was made against and the caller's context. */
class w41(
    @JvmField val d: suspend (Any?) -> Any?,
    @JvmField val ack: CompletableDeferred<Any?>,
    @JvmField val c: a72?,
    @JvmField val a: CoroutineContext,
)

class j31(@JvmField val g: AtomicInteger = AtomicInteger(0))

/** SimpleActor: messages are consumed one at a time by a coroutine started for the first of them. */
class yw(@JvmField val f: CoroutineScope, @JvmField val g: suspend (Any?) -> Any?) {
    @JvmField val h = Channel<Any?>(Channel.UNLIMITED)
    @JvmField val i = j31()

    fun offer(message: Any?) {
        check(h.trySend(message).isSuccess)
        if (i.g.getAndIncrement() == 0) f.launch { MultiStepCoroutine(this@yw, MultiStepCoroutine.KIND_ACTOR).run(this) }
    }
}

/** transformAndWrite under the store's lock. */
class mx(
    private val store: px,
    private val transform: suspend (Any?) -> Any?,
    private val callerContext: CoroutineContext,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) {
    suspend fun run(): Any? = store.write(transform, callerContext)
}

interface DataSerializer {
    val defaultValue: Any?

    fun read(text: String): Any?

    fun write(value: Any?): String
}

class px(private val file: File, private val serializer: DataSerializer, scope: CoroutineScope) {
    class Cache {
        @JvmField val state = MutableStateFlow<a72>(al2)

        fun k(): a72 = state.value
    }

    @JvmField val m = Cache()
    private val lock = Mutex()
    private val actor = yw(scope) { message ->
        val update = message as w41
        update.ack.completeWith(runCatching { MultiStepCoroutine(this, update, MultiStepCoroutine.KIND_STORE_UPDATE).run(scope) })
    }

    val data: Flow<Any?> = flow {
        if (m.k() !is iw) read()
        m.state.collect(SuspendInvoker(this, SuspendInvoker.MODE_RESULT))
    }

    fun b(): px = this

    suspend fun b(block: mx): Any? = lock.withLock { block.run() }

    /** Reads the file into the cache, throwing the read failure. */
    suspend fun e() {
        val state = read()
        if (state is zl1) throw state.b
    }

    suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        val ack = CompletableDeferred<Any?>()
        actor.offer(w41(transform, ack, m.k(), coroutineContext))
        return ack.await()
    }

    private suspend fun read(): a72 = lock.withLock {
        val state = try {
            iw(if (file.exists()) serializer.read(file.readText()) else serializer.defaultValue)
        } catch (e: Exception) {
            zl1(e)
        }
        state.also { m.state.value = it }
    }

    internal suspend fun write(transform: suspend (Any?) -> Any?, callerContext: CoroutineContext): Any? {
        val current = (m.k() as iw).b
        val next = withContext(callerContext) { transform(current) }
        if (next != current) {
            val temp = File(file.path + ".tmp")
            temp.parentFile?.mkdirs()
            temp.writeText(serializer.write(next))
            if (!temp.renameTo(file)) throw IOException("Unable to rename $temp to $file")
            m.state.value = iw(next)
        }
        return next
    }
}
