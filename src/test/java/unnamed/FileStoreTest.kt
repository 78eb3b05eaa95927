/*
 * Robolectric tests of the file store and of UpdateProviderCoroutine, using the application's own
 * store, settings and repository on its files directory. The first test exercises move and both
 * save overloads, including calls that must answer false. The second test edits a provider entry
 * and checks the list, the icons folder, the saved settings and the Private DNS specifier.
 */
package unnamed

import android.Manifest.permission.WRITE_SECURE_SETTINGS
import android.graphics.Bitmap
import android.provider.Settings.Global
import com.flashsphere.privatednsqs.PrivateDnsApplication
import com.flashsphere.privatednsqs.datastore.DnsProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileStoreTest {
    private val app = RuntimeEnvironment.getApplication() as PrivateDnsApplication
    private val store = app.fileStore
    private val dir = app.filesDir

    @Test
    fun movesCopiesAndSavesPngsOrAnswersFalse(): Unit = runBlocking {
        val from = File(dir, "picked").apply { writeText("icon") }
        val to = File(dir, "icons/a.png")
        assertTrue(store.move(from, to))
        // After a move the content is at the target and the source is gone.
        assertEquals("icon" to false, to.readText() to from.exists())
        // Moving a source that no longer exists, or moving to a path under a regular file, answers
        // false instead of throwing.
        assertFalse(store.move(from, to) || store.move(to, File(to, "b.png")))

        assertTrue(store.save(to, "new".byteInputStream()))
        assertEquals("new", to.readText())
        val png = File(dir, "icons/c.png")
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        assertTrue(store.save(png, bitmap) && png.length() > 0)
        // The files directory is a folder, so both save overloads answer false for it.
        assertFalse(store.save(dir, "x".byteInputStream()) || store.save(dir, bitmap))
    }

    @Test
    fun editReplacesTheEntryAndItsIcon(): Unit = runBlocking {
        val icons = getIconsDirectory(app).apply { mkdirs() }
        val old = File(icons, "old.png").apply { writeText("old") }
        // The test grants WRITE_SECURE_SETTINGS so that the old hostname can be set as the active
        // custom mode before the edit.
        shadowOf(app).grantPermissions(WRITE_SECURE_SETTINGS)
        app.privateDns.setMode(CustomDnsMode("Old", "dns.old.example"))
        val entries = arrayListOf(DnsProvider("A", "a.example"), DnsProvider("Old", "dns.old.example", "old.png", enabled = false))
        val picked = File(app.cacheDir, "new.png").apply { writeText("new") }
        UpdateProviderCoroutine(entries, 1, picked, "New", " dns.new.example ", app.repository).run()
        // The label and the trimmed hostname replace the old ones, the icon name comes from the
        // picked file, and enabled = false carries over; old.png is gone and new.png holds the
        // copied text.
        assertEquals(DnsProvider("New", "dns.new.example", "new.png", enabled = false), entries[1])
        assertEquals("new" to false, File(icons, "new.png").readText() to old.exists())
        assertEquals(entries, app.settings.current().providers)
        // The provider was in use, so Private DNS follows it to the new hostname.
        assertEquals("dns.new.example", Global.getString(app.contentResolver, PrivateDns.SPECIFIER))

        // The unchanged icon is kept, not copied onto itself.
        UpdateProviderCoroutine(entries, 1, File(icons, "new.png"), "New", null, app.repository).run()
        // A null hostname clears the uri, while the label, the icon name and the icon's content
        // stay as they were.
        assertEquals(DnsProvider("New", null, "new.png", enabled = false) to "new", entries[1] to File(icons, "new.png").readText())
    }
}
