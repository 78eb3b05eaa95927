/*
 * Plain JVM tests of the JSON-file settings store. A value written through one AppSettings is read
 * back by a new one on the same file. An update run through MultiStepCoroutine either rereads the
 * file or rethrows, depending on the store state it was made against. SimpleActor handles exactly
 * as many queued messages as its counter allows.
 */
package unnamed

import com.flashsphere.privatednsqs.datastore.DnsProvider
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import unnamed.MultiStepCoroutine.Companion.KIND_ACTOR
import unnamed.MultiStepCoroutine.Companion.KIND_STORE_UPDATE

class SettingsStoreTest {
    /**
     * SupervisorJob keeps one failing store coroutine from cancelling the scope the test's other
     * stores share.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * JUnit makes a new instance per test, so each test gets its own empty temp directory.
     */
    private val file = File(Files.createTempDirectory("settings").toFile(), "settings.json")

    @Test
    fun settingsAndProvidersSurviveANewStore(): Unit = runBlocking {
        val provider = DnsProvider("Quad9", "dns.quad9.net", "q.png", enabled = false)
        AppSettings(file, scope).update { it.copy(providers = listOf(provider), dnsOffToggle = false, showInTileTitle = true) }
        val read = AppSettings(file, scope).data.first()
        // Fields left unset keep Settings' defaults on both sides of the comparison.
        assertEquals(Settings(listOf(provider), dnsOffToggle = false, showInTileTitle = true), read)
    }

    @Test
    fun updateAgainstAFailedReadRereadsOrRethrows(): Unit = runBlocking {
        file.writeText("{broken")
        val settings = AppSettings(file, scope)
        val store = settings.store
        assertThrows(JSONException::class.java) { runBlocking { settings.data.first() } }
        // Kept to show that a mismatched update leaves the failure as it was, and to build the
        // matching update.
        val failed = store.m.k() as StoreReadError
        val transform: suspend (Any?) -> Any? = { (it as Settings).copy(requireUnlock = true) }
        // Each update gets a fresh deferred and this coroutine's context; only the last-seen state
        // varies.
        fun update(lastState: StoreState?) = StoreUpdate(transform, CompletableDeferred(), lastState, coroutineContext)

        // Made against another state: the read failure is rethrown without a new read.
        file.writeText("{}")
        assertThrows(JSONException::class.java) { runBlocking { MultiStepCoroutine(store, update(StoreUninitialized), KIND_STORE_UPDATE).run(this) } }
        assertEquals(failed, store.m.k())
        // Made against this very failure: the file is read again and the update applies.
        assertEquals(Settings(requireUnlock = true), MultiStepCoroutine(store, update(failed), KIND_STORE_UPDATE).run(this))
        // A new store reads the file and finds the update saved on top of the empty object's
        // defaults.
        assertEquals(Settings(requireUnlock = true), AppSettings(file, scope).current())

        // A final state carrying an IOException makes an update throw that exception; an unknown
        // state throws IllegalStateException.
        store.m.state.value = StoreFinal(IOException("closed"))
        assertThrows(IOException::class.java) { runBlocking { MultiStepCoroutine(store, update(null), KIND_STORE_UPDATE).run(this) } }
        store.m.state.value = StoreUnknown
        assertThrows(IllegalStateException::class.java) { runBlocking { MultiStepCoroutine(store, update(null), KIND_STORE_UPDATE).run(this) } }
    }

    @Test
    fun actorHandlesAsManyMessagesAsItsCounter(): Unit = runBlocking {
        val handled = mutableListOf<Any?>()
        val actor = SimpleActor(this) { handled += it }
        // With nothing queued and the counter untouched, a run fails with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runBlocking { MultiStepCoroutine(actor, KIND_ACTOR).run(this) } }
        listOf("a", "b", "c", "d").forEach { actor.h.trySend(it) }
        // Counter 3 against four queued messages: the run handles a, b and c, leaves d, and brings
        // the counter back to 0.
        actor.i.g.set(3)
        MultiStepCoroutine(actor, KIND_ACTOR).run(this)
        assertEquals(listOf("a", "b", "c"), handled)
        assertEquals(AtomicInteger(0).get(), actor.i.g.get())
    }
}
