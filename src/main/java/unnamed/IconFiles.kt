package unnamed

import com.flashsphere.privatednsqs.datastore.DnsProvider
import java.io.File
import java.util.UUID
import kotlin.coroutines.Continuation

/** Blocks the file store runs on its dispatcher; kind 1, the only one it uses, makes the file's folder. */
class FileLambda(private val file: File, completion: Continuation<Any?>?, private val kind: Byte) :
    SuspendBlock(2, completion), Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, completion: Any?): Any? =
        FileLambda(file, completion as Continuation<Any?>, kind).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        Failures.throwOnFailure(result)
        return file.parentFile?.mkdirs()
    }
}

object IconHasher {
    /** A file name stem for a new icon, unique to the provider list [content] and this moment. */
    @JvmStatic fun hashFile(content: Any?): String = UUID.nameUUIDFromBytes("$content ${System.nanoTime()}".toByteArray()).toString()
}

/** Hears provider edits: when the edited provider is the one in use, Private DNS moves to its new hostname. */
class ProviderEditListener {
    @JvmField var privateDns: PrivateDns? = null

    fun onEdited(old: DnsProvider, label: String, hostname: String?) {
        val dns = privateDns ?: return
        val current = dns.resolve(emptyList<Any>())
        if (hostname.isNullOrBlank() || current !is CustomDnsMode || current.value != old.uri || !dns.hasPermission()) return
        dns.setMode(CustomDnsMode(label, hostname.trim()))
    }

    companion object {
        @JvmField val instance = ProviderEditListener()
    }
}

/** The file store's failure log (kinds 0-2 report a failed file operation here). */
object FailureLog {
    @JvmStatic fun logFailure() {
        android.util.Log.w("FileStore", "A file operation failed")
    }
}
