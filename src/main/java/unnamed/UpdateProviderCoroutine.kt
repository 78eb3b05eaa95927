package unnamed

import com.flashsphere.privatednsqs.datastore.DnsProvider
import java.io.File
import kotlinx.coroutines.withContext

/** Replaces the entry at [index] with a new label, uri and icon file, then saves all entries. */
class UpdateProviderCoroutine(
    val entries: ArrayList<DnsProvider>,
    val index: Int,
    val file: File?,
    val label: String,
    val hostname: String?,
    val repository: Repository,
) {

    suspend fun run() {
        // A bad index throws IndexOutOfBoundsException before any file is touched.
        val previous = entries[index]

        // Hand the previous icon file to the store unless it is the new file itself.
        if (previous.name != null) {
            val previousIcon =
                File(getIconsDirectory(repository.context), previous.name)

            if (previousIcon != file) {
                repository.store.write(previousIcon)
            }
        }

        // Pick the icon file name, generating one when the file's own name is not used, and copy the file.
        val iconName: String?
        if (file == null) {
            iconName = null
        } else {
            var name = file.name
            if (name.isBlank()) {
                val hash = IconHasher.hashFile(repository.providers.content)

                name = "$hash.png"
            }

            val target = File(getIconsDirectory(repository.context), name)
            val store = repository.store
            // The copy runs on the store's dispatcher and replaces any other existing file of the
            // same name; a file that is already the target stays as it is.
            withContext(store.dispatcher) {
                if (file.canonicalFile != target.canonicalFile) file.copyTo(target, overwrite = true)
            }
            iconName = name
        }

        // Store the updated entry and save the list.
        entries[index] = previous.copy(label = label, uri = hostname?.trim(), name = iconName)
        // Receives the entry as it was before the replacement.
        ProviderEditListener.instance.onEdited(previous, label, hostname)

        repository.providers.save(entries)
    }
}
