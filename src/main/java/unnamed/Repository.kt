package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.flashsphere.privatednsqs.datastore.DnsProvider
import com.flashsphere.privatednsqs.ui.SnackbarMessage
import java.io.File
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** A UI event: a message to show, or a provider deleted from [index] that the user may restore. */
class UiEvent(@JvmField val message: SnackbarMessage?, @JvmField val deleted: DnsProvider? = null, @JvmField val index: Int = -1)

/** The app's files: icons live in the icons folder; an icon that is replaced or removed is retired. */
class FileStore(@JvmField val dispatcher: CoroutineContext) {
    fun write(file: File): Boolean = file.delete()

    /** Kinds 0-2 of CoroutineStateMachine: each answers whether the file was written. */
    suspend fun move(from: File, to: File): Boolean = run(CoroutineStateMachine(from, this, to, null))

    suspend fun save(file: File, input: InputStream): Boolean = run(CoroutineStateMachine(this, file, input, null, 1.toByte()))

    suspend fun save(file: File, bitmap: Bitmap): Boolean = run(CoroutineStateMachine(this, file, bitmap, null, 2.toByte()))

    private suspend fun run(block: CoroutineStateMachine) = coroutineScope(block.asScopeBlock()) as Boolean
}

/** The DNS provider list of the settings. */
class ProviderList(private val settings: AppSettings) {
    val content: List<DnsProvider> get() = settings.current().providers

    suspend fun save(list: List<DnsProvider>) {
        settings.update { it.copy(providers = list.toList()) }
    }
}

class Repository(
    @JvmField val context: Context,
    @JvmField val settings: AppSettings,
    @JvmField val store: FileStore,
    private val scope: CoroutineScope,
) {
    @JvmField val providers = ProviderList(settings)
    @JvmField val events = MutableSharedFlow<UiEvent>()

    /** Sends the event once the screen collects events. */
    fun send(event: UiEvent): Job = scope.launch { MultiStepCoroutine(this@Repository, event, MultiStepCoroutine.KIND_SEND_EVENT).run(this) }
}
