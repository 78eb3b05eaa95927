package unnamed

import android.Manifest.permission.WRITE_SECURE_SETTINGS
import android.os.Looper
import android.provider.Settings.Global
import android.service.quicksettings.Tile
import com.flashsphere.privatednsqs.PrivateDnsApplication
import com.flashsphere.privatednsqs.activity.MainActivity
import com.flashsphere.privatednsqs.datastore.DnsProvider
import com.flashsphere.privatednsqs.service.PrivateDnsTileService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TileHostShadow::class])
class TileServiceTest {
    private val app = RuntimeEnvironment.getApplication() as PrivateDnsApplication
    private val service = Robolectric.buildService(PrivateDnsTileService::class.java).create().get()

    /** Lets the main looper run until the tile shows [expected] as state, label and subtitle. */
    private fun tile(expected: List<Any?>): List<Any?> {
        val tile = service.qsTile
        var shown: List<Any?> = emptyList()
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            shown = listOf(tile.state, tile.label, tile.subtitle)
            if (shown == expected) break
            Thread.sleep(10)
        }
        return shown
    }

    @Test
    fun tileShowsTheModeAndAClickMovesToTheNext() {
        runBlocking { app.settings.update { it.copy(providers = listOf(DnsProvider("Quad9", "dns.quad9.net")), requireUnlock = true) } }
        Global.putString(app.contentResolver, PrivateDns.MODE, "off")
        service.onStartListening()
        val off = listOf(Tile.STATE_INACTIVE, "Private DNS", "Off")
        assertEquals(off, tile(off))

        // Without the permission a click opens the main screen with the message.
        service.onClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        @Suppress("DEPRECATION")
        assertEquals(AppMessage.MISSING_PERMISSION, started.getBundleExtra("bundle")?.getParcelable<AppMessage>("message"))

        shadowOf(app).grantPermissions(WRITE_SECURE_SETTINGS)
        val shadow = Shadow.extract<TileHostShadow>(service)
        shadow.setLocked(true)
        service.onClick()
        assertFalse(service.isLocked)
        val auto = listOf(Tile.STATE_ACTIVE, "Private DNS", "Automatic")
        assertEquals(auto, tile(auto))
        service.onClick()
        val quad9 = listOf(Tile.STATE_ACTIVE, "Private DNS", "Quad9")
        assertEquals(quad9, tile(quad9))
        assertEquals("dns.quad9.net", Global.getString(app.contentResolver, PrivateDns.SPECIFIER))

        runBlocking { app.settings.update { it.copy(showInTileTitle = true, dnsAutoAsInactiveTile = true) } }
        service.onClick()
        assertEquals(off.copyWith("Off", null), tile(off.copyWith("Off", null)))
        service.onClick()
        val inactiveAuto = listOf(Tile.STATE_INACTIVE, "Automatic", null)
        assertEquals(inactiveAuto, tile(inactiveAuto))
        service.onStopListening()
    }

    private fun List<Any?>.copyWith(label: String, subtitle: String?) = listOf(this[0], label, subtitle)
}
