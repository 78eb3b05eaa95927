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

/** The cache's state (DataStore's State). */
sealed class StoreState

/** State.Data. */
class StoreData(@JvmField val b: Any?) : StoreState()

/** State.ReadException. */
class StoreReadError(@JvmField val b: Throwable) : StoreState()

/** State.UnInitialized. */
object StoreUninitialized : StoreState()

/** State.Final. */
class StoreFinal(@JvmField val b: Throwable) : StoreState()

/** A state that no caller expects. */
object StoreUnknown : StoreState()

/** Message.Update: the transform, its ack, the state it was made against and the caller's context. */
class StoreUpdate(
    @JvmField val d: suspend (Any?) -> Any?,
    @JvmField val ack: CompletableDeferred<Any?>,
    @JvmField val c: StoreState?,
    @JvmField val a: CoroutineContext,
)

class MessageCounter(@JvmField val g: AtomicInteger = AtomicInteger(0))

/** SimpleActor: messages are consumed one at a time by a coroutine started for the first of them. */
class SimpleActor(@JvmField val f: CoroutineScope, @JvmField val g: suspend (Any?) -> Any?) {
    @JvmField val h = Channel<Any?>(Channel.UNLIMITED)
    @JvmField val i = MessageCounter()

    fun offer(message: Any?) {
        check(h.trySend(message).isSuccess)
        if (i.g.getAndIncrement() == 0) f.launch { MultiStepCoroutine(this@SimpleActor, MultiStepCoroutine.KIND_ACTOR).run(this) }
    }
}

/** transformAndWrite under the store's lock. */
class TransformAndWrite(
    private val store: DataStoreImpl,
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

class DataStoreImpl(private val file: File, private val serializer: DataSerializer, scope: CoroutineScope) {
    class Cache {
        @JvmField val state = MutableStateFlow<StoreState>(StoreUninitialized)

        fun k(): StoreState = state.value
    }

    @JvmField val m = Cache()
    private val lock = Mutex()
    private val actor = SimpleActor(scope) { message ->
        val update = message as StoreUpdate
        update.ack.completeWith(runCatching { MultiStepCoroutine(this, update, MultiStepCoroutine.KIND_STORE_UPDATE).run(scope) })
    }

    val data: Flow<Any?> = flow {
        if (m.k() !is StoreData) read()
        m.state.collect(SuspendInvoker(this, SuspendInvoker.MODE_RESULT))
    }

    fun b(): DataStoreImpl = this

    suspend fun b(block: TransformAndWrite): Any? = lock.withLock { block.run() }

    /** Reads the file into the cache, throwing the read failure. */
    suspend fun e() {
        val state = read()
        if (state is StoreReadError) throw state.b
    }

    suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        val ack = CompletableDeferred<Any?>()
        actor.offer(StoreUpdate(transform, ack, m.k(), coroutineContext))
        return ack.await()
    }

    private suspend fun read(): StoreState = lock.withLock {
        val state = try {
            StoreData(if (file.exists()) serializer.read(file.readText()) else serializer.defaultValue)
        } catch (e: Exception) {
            StoreReadError(e)
        }
        state.also { m.state.value = it }
    }

    internal suspend fun write(transform: suspend (Any?) -> Any?, callerContext: CoroutineContext): Any? {
        val current = (m.k() as StoreData).b
        val next = withContext(callerContext) { transform(current) }
        if (next != current) {
            val temp = File(file.path + ".tmp")
            temp.parentFile?.mkdirs()
            temp.writeText(serializer.write(next))
            if (!temp.renameTo(file)) throw IOException("Unable to rename $temp to $file")
            m.state.value = StoreData(next)
        }
        return next
    }
}
