package unnamed

import java.io.File
import kotlinx.coroutines.withContext

/** Replaces the entry at [index] with a new label, uri and icon file, then saves all entries. */
class PathFixCoroutine(
    val entries: ArrayList<Entry>,
    val index: Int,
    val file: File?,
    val baseName: String,
    val path: String?,
    val repository: Repository,
) {

    suspend fun run() {
        // A bad index throws IndexOutOfBoundsException before any file is touched.
        val pathFix = entries[index]

        // Hand the previous icon file to the store unless it is the new file itself.
        if (pathFix.name != null) {
            val file1 =
                File(getIconsDirectory(repository.context), pathFix.name)

            if (file1 != file) {
                repository.store.write(file1)
            }
        }

        // Pick the icon file name, generating one when the file's own name is not used, and copy the file.
        val iconName: String?
        if (file == null) {
            iconName = null
        } else {
            var name = file.name
            if (name.isBlank()) {
                val hash = IconHasher.hashFile(repository.hash.content)

                name = "$hash.png"
            }

            val file3 = File(getIconsDirectory(repository.context), name)
            val store = repository.store
            // The copy runs on the store's dispatcher and replaces any other existing file of the
            // same name; a file that is already the target stays as it is.
            withContext(store.dispatcher) {
                if (file.canonicalFile != file3.canonicalFile) file.copyTo(file3, overwrite = true)
            }
            iconName = name
        }

        // Store the updated entry and save the list.
        entries[index] = pathFix.copy(label = baseName, uri = path?.trim(), name = iconName)
        // Receives the entry as it was before the replacement.
        wg2.a.b(pathFix, baseName, path)

        repository.hash.save(entries)
    }
}
