/*
 * Robolectric tests that drive MainActivity through its composition's rendered text and its view
 * model, then check what the application's settings store holds. open builds and sets up the
 * activity, optionally carrying an AppMessage; await idles the main looper until a node with the
 * wanted text appears and hands that node back for pressing. Settings are seeded with a blocking
 * update before the activity opens, so the screen starts from them. Every check reads
 * app.settings.current() afresh through providers().
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.flashsphere.privatednsqs.PrivateDnsApplication
import com.flashsphere.privatednsqs.activity.MainActivity
import com.flashsphere.privatednsqs.datastore.DnsProvider
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode runs real bitmap encoding, decoding and pixel reads, which the icon test's
 * pixel checks depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication() as PrivateDnsApplication
    private val quad9 = DnsProvider("Quad9", "dns.quad9.net")

    /**
     * The message rides inside a Bundle stored under the bundle extra, the same shape the shortcut
     * and tile tests read back from started intents. setup() takes the activity through create,
     * start and resume, so its screen is composed on return.
     */
    private fun open(message: AppMessage? = null): MainActivity {
        val intent = android.content.Intent(app, MainActivity::class.java)
        if (message != null) intent.putExtra("bundle", Bundle().apply { putParcelable("message", message) })
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** Waits for the screen to show [text] (events arrive from other threads). */
    private fun Composition.await(text: String): UiRecord {
        // Up to 500 rounds of 10 ms, about five seconds. Each round first idles the main looper so
        // posted work lands, then matches either a node's text or its trimmed string form. A
        // timeout fails with the whole screen dump.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            nodes.firstOrNull { it.text == text || it.toString().trim() == text }?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no '$text' in\n${screen()}")
    }

    private fun providers() = app.settings.current().providers

    @Test
    fun screenShowsTheSettingsAndItsSwitchesPersist() {
        runBlocking { app.settings.update { it.copy(providers = listOf(quad9), requireUnlock = true) } }
        val screen = open(AppMessage.MISSING_PERMISSION).composition
        val text = screen.screen()
        assertTrue(text, text.contains("[x] Off in toggle") && text.contains("[x] Quad9 (dns.quad9.net)") && text.contains("[x] Require unlock"))
        // Pressing a provider row flips its enabled flag rather than removing it, as the provider
        // check below shows.
        screen.find("Off in toggle").press()
        screen.find("Quad9 (dns.quad9.net)").press()
        // Idling lets the press handlers' writes reach the store before settings are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(app.settings.current().dnsOffToggle)
        assertEquals(listOf(quad9.copy(enabled = false)), providers())
        assertTrue(screen.screen().contains("[ ] Off in toggle"))
        // The message handed in by a shortcut shows, and its action opens the help dialog.
        screen.await(app.getString(com.flashsphere.privatednsqs.R.string.missing_permission))
        // More than one node can read Help, so the last match is pressed.
        screen.nodes.last { it.text == "Help" }.press()
        screen.await("dialog: Help")
    }

    @Test
    fun providersAreAddedCheckedEditedDeletedAndReordered() {
        val activity = open()
        val screen = activity.composition
        screen.find("Add provider").press()
        // Pressing with text types it into the field, and the partial hostname is rejected.
        // Pressing the node that reads the full hostname fills it in, which the saved provider
        // confirms.
        screen.await("Hostname: ").press("dns.quad9")
        screen.await("Not a valid hostname")
        screen.find("dns.quad9.net").press()
        screen.await("Label: ").press("Quad9")
        screen.await("Save").press()
        assertEquals(listOf(quad9), providers())
        val viewModel = activity.viewModel
        // The leading space is trimmed, so this repeats the existing hostname and is not added,
        // while Google is appended after Quad9.
        viewModel.addDnsProvider("Again", " dns.quad9.net", null)
        viewModel.addDnsProvider("Google", "dns.google", null)
        assertEquals(listOf("dns.quad9.net", "dns.google"), providers().map { it.uri })
        assertFalse(viewModel.validateDnsProvider("not a host"))
        // Suggestions match case-insensitively: GOOGLE finds dns.google.
        assertTrue(viewModel.getSuggestions("GOOGLE").contains("dns.google"))

        // Index 1 is Google; the hostname is stored trimmed and the label as given.
        viewModel.updateDnsProvider(1, "G", " 8888.google ", null)
        assertEquals(DnsProvider("G", "8888.google"), providers()[1])
        // The first Move down node belongs to the top row, Quad9, so Quad9 drops below G.
        screen.await("Move down").press()
        assertEquals(listOf("G", "Quad9"), providers().map { it.label })
        // The first Delete now removes G, and Undo puts it back at its old place ahead of Quad9.
        screen.await("Delete").press()
        screen.await("G deleted")
        screen.find("Undo").press()
        screen.await("G (8888.google)")
        assertEquals(listOf("G", "Quad9"), providers().map { it.label })
    }

    @Test
    fun aPickedImageBecomesATrimmedCentredIconFile() {
        // A new ARGB_8888 bitmap starts fully transparent. The red block covers x 10 to 49 and y
        // 30 to 49, 40 by 20 pixels.
        val picked = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        for (x in 10 until 50) for (y in 30 until 50) picked.setPixel(x, y, Color.RED)
        val png = ByteArrayOutputStream().also { picked.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val uri = Uri.parse("content://images/picked")
        // The shadow content resolver answers this URI with the PNG bytes.
        shadowOf(app.contentResolver).registerInputStream(uri, png.inputStream())
        val viewModel = open().viewModel
        val file = runBlocking { viewModel.processSelectedIcon(uri) }!!
        val icon = BitmapFactory.decodeFile(file.path)
        assertEquals(listOf(96, 96), listOf(icon.width, icon.height))
        // 40x20 content scales to 80x40, centred: rows 28 to 67.
        assertEquals(Color.RED, icon.getPixel(48, 48))
        // Scaled by 2, the block also spans columns 8 to 87. So (48, 20) lies above it and (4, 48)
        // left of it, and both are transparent.
        assertEquals(0, Color.alpha(icon.getPixel(48, 20)))
        assertEquals(0, Color.alpha(icon.getPixel(4, 48)))

        // Saving a provider with the icon moves the file into the icons directory under the name
        // stored on the provider, and the original file is gone.
        viewModel.addDnsProvider("Icon", "icon.example", file)
        val stored = File(getIconsDirectory(app), providers().single().name!!)
        assertTrue(stored.exists() && !file.exists())
        viewModel.deleteFile(stored.name)
        assertFalse(stored.exists())
        // A file that cannot be opened gives null instead of an exception.
        assertEquals(null, runBlocking { viewModel.processSelectedIcon(Uri.fromFile(File(app.cacheDir, "missing.png"))) })
    }

    @Test
    fun backupThenRestoreRoundTrips() {
        val viewModel = open().viewModel
        viewModel.addDnsProvider("Quad9", "dns.quad9.net", null)
        viewModel.updateShowInTileTitle(true)
        val saved = app.settings.current()
        val uri = Uri.fromFile(File(app.cacheDir, "backup.json"))
        viewModel.backup(uri)
        viewModel.deleteDnsProvider(0)
        viewModel.updateShowInTileTitle(false)
        viewModel.restore(uri)
        assertEquals(saved, app.settings.current())
        // Restore also reaches the view model's own switch state, not just the store.
        assertTrue(viewModel.showInTileTitle.value as Boolean)
        // Restoring from a file that does not exist leaves the settings as they were.
        viewModel.restore(Uri.fromFile(File(app.cacheDir, "none.json")))
        assertEquals(saved, app.settings.current())
    }
}
