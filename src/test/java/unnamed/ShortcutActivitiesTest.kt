/*
 * Robolectric tests that launch each shortcut activity with its action intent and read back the
 * global private DNS mode, the specifier and the latest toast. run also checks that the activity
 * finishes during setup. With the permission granted, each action writes its mode. Once it is
 * denied, the settings stay put and MainActivity starts with the missing-permission message.
 */
package unnamed

import android.Manifest.permission.WRITE_SECURE_SETTINGS
import android.content.Intent
import android.provider.Settings.Global
import com.flashsphere.privatednsqs.PrivateDnsApplication
import com.flashsphere.privatednsqs.activity.MainActivity
import com.flashsphere.privatednsqs.datastore.DnsProvider
import com.flashsphere.privatednsqs.shortcut.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShortcutActivitiesTest {
    private val app = RuntimeEnvironment.getApplication() as PrivateDnsApplication

    /** Runs the shortcut as the launcher would; answers the mode, the specifier and the toast it left. */
    private fun run(type: Class<out AppShortcutActivity>, action: String): List<String?> {
        val activity = Robolectric.buildActivity(type, Intent("privatedns.shortcut.$action")).setup().get()
        assertTrue(activity.isFinishing)
        val resolver = app.contentResolver
        return listOf(Global.getString(resolver, PrivateDns.MODE), Global.getString(resolver, PrivateDns.SPECIFIER), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachActionAppliesItsModeOrAsksForThePermission() {
        // A is disabled and the second label is blank, so on chooses b.example and its toast falls
        // back to the hostname. C shows its label in the cycle.
        val providers = listOf(DnsProvider("A", "a.example", enabled = false), DnsProvider(" ", "b.example"), DnsProvider("C", "c.example"))
        runBlocking { app.settings.update { it.copy(providers = providers, dnsAutoToggle = false) } }
        shadowOf(app).grantPermissions(WRITE_SECURE_SETTINGS)
        // No specifier has been written yet, hence null.
        assertEquals(listOf("opportunistic", null, "Automatic"), run(AutoShortcutActivity::class.java, "auto"))
        val first = app.currentToast
        assertEquals(listOf("hostname", "b.example", "b.example"), run(OnShortcutActivity::class.java, "on"))
        // Showing the next toast cancels the one before it.
        assertTrue(shadowOf(first).isCancelled)
        assertEquals(listOf("off", "b.example", "Off"), run(OffShortcutActivity::class.java, "off"))
        // The cycle: Off, b.example, C (Automatic is left out), wrapping.
        for (toast in listOf("b.example", "C", "Off")) assertEquals(toast, run(ToggleShortcutActivity::class.java, "toggle")[2])

        shadowOf(app).denyPermissions(WRITE_SECURE_SETTINGS)
        // The toggle cycle left the specifier at c.example. With the permission denied, auto
        // changes nothing and no new toast replaces Off.
        assertEquals(listOf("off", "c.example", "Off"), run(AutoShortcutActivity::class.java, "auto"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
        @Suppress("DEPRECATION")
        assertEquals(AppMessage.MISSING_PERMISSION, started.getBundleExtra("bundle")?.getParcelable("message"))
    }
}
