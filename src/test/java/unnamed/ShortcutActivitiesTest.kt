package unnamed

import android.Manifest.permission.WRITE_SECURE_SETTINGS
import android.app.Activity
import android.content.Intent
import android.provider.Settings.Global
import com.flashsphere.privatednsqs.PrivateDnsApplication
import com.flashsphere.privatednsqs.activity.MainActivity
import com.flashsphere.privatednsqs.datastore.DnsProvider
import com.flashsphere.privatednsqs.shortcut.AutoShortcutActivity
import com.flashsphere.privatednsqs.shortcut.OffShortcutActivity
import com.flashsphere.privatednsqs.shortcut.OnShortcutActivity
import com.flashsphere.privatednsqs.shortcut.ToggleShortcutActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    private fun setting(name: String) = Global.getString(app.contentResolver, name)

    /** Runs the shortcut; answers the mode, the specifier and the toast it left. */
    private fun run(type: Class<out Activity>, action: String): List<String?> {
        val activity = Robolectric.buildActivity(type, Intent(action)).setup().get()
        assertTrue(activity.isFinishing)
        return listOf(setting(PrivateDns.MODE), setting(PrivateDns.SPECIFIER), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachActionAppliesItsModeOrAsksForThePermission() {
        val providers = listOf(DnsProvider("Off list", "a.example", enabled = false), DnsProvider(" ", "b.example"), DnsProvider("C", "c.example"))
        runBlocking { app.settings.update { it.copy(providers = providers, dnsAutoToggle = false) } }
        shadowOf(app).grantPermissions(WRITE_SECURE_SETTINGS)
        assertEquals(listOf("opportunistic", null, "Automatic"), run(AutoShortcutActivity::class.java, "privatedns.shortcut.auto"))
        val first = app.currentToast
        assertEquals(listOf("hostname", "b.example", "b.example"), run(OnShortcutActivity::class.java, "privatedns.shortcut.on"))
        assertTrue(shadowOf(first).isCancelled)
        assertEquals(listOf("off", "b.example", "Off"), run(OffShortcutActivity::class.java, "privatedns.shortcut.off"))
        // The cycle here is Off, b.example, C (Automatic is out of it), wrapping at the end.
        val toggle = listOf("hostname" to "b.example", "hostname" to "C", "off" to "Off")
        for ((mode, toast) in toggle) assertEquals(listOf(mode, toast), run(ToggleShortcutActivity::class.java, "privatedns.shortcut.toggle").let { listOf(it[0], it[2]) })

        shadowOf(app).denyPermissions(WRITE_SECURE_SETTINGS)
        val activity = Robolectric.buildActivity(AutoShortcutActivity::class.java, Intent("privatedns.shortcut.auto")).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals("off", setting(PrivateDns.MODE))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
        @Suppress("DEPRECATION")
        assertEquals(AppMessage.MISSING_PERMISSION, started.getBundleExtra("bundle")?.getParcelable<AppMessage>("message"))
    }
}
