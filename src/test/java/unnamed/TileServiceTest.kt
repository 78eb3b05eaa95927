/*
 * Robolectric test that starts the tile service, walks it through clicks and checks the tile's
 * state, label and subtitle after each one. Without the permission, a click opens MainActivity
 * with the missing-permission message. With it, clicks step the mode from Off to Automatic to the
 * provider and back to Off, and the tile settings change how that mode is shown.
 */
package unnamed

import android.Manifest.permission.WRITE_SECURE_SETTINGS
import android.provider.Settings.Global
import android.service.quicksettings.Tile
import com.flashsphere.privatednsqs.PrivateDnsApplication
import com.flashsphere.privatednsqs.datastore.DnsProvider
import com.flashsphere.privatednsqs.service.PrivateDnsTileService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TileHostShadow::class])
class TileServiceTest {
    private val app = RuntimeEnvironment.getApplication() as PrivateDnsApplication
    private val service = Robolectric.buildService(PrivateDnsTileService::class.java).create().get()

    /**
     * Waits up to two seconds for the tile to match, then asserts, so a timeout fails with the
     * values actually shown.
     */
    private fun shows(state: Int, label: String, subtitle: String?) {
        val tile = service.qsTile
        Start.idle { listOf(tile.state, tile.label, tile.subtitle) == listOf(state, label, subtitle) }
        assertEquals(listOf(state, label, subtitle), listOf(tile.state, tile.label, tile.subtitle))
    }

    @Test
    fun tileShowsTheModeAndAClickMovesToTheNext() {
        runBlocking { app.settings.update { it.copy(providers = listOf(DnsProvider("Quad9", "dns.quad9.net")), requireUnlock = true) } }
        Global.putString(app.contentResolver, PrivateDns.MODE, "off")
        service.onStartListening()
        shows(Tile.STATE_INACTIVE, "Private DNS", "Off")
        service.onClick()
        @Suppress("DEPRECATION")
        assertEquals(AppMessage.MISSING_PERMISSION, shadowOf(app).nextStartedActivity.getBundleExtra("bundle")?.getParcelable("message"))

        shadowOf(app).grantPermissions(WRITE_SECURE_SETTINGS)
        // With requireUnlock set, a click on a locked device unlocks it before the mode changes.
        shadowOf(service).setLocked(true)
        service.onClick()
        assertFalse(service.isLocked)
        shows(Tile.STATE_ACTIVE, "Private DNS", "Automatic")
        service.onClick()
        shows(Tile.STATE_ACTIVE, "Private DNS", "Quad9")
        // From here the mode moves into the label with no subtitle, and Automatic shows as
        // inactive.
        runBlocking { app.settings.update { it.copy(showInTileTitle = true, dnsAutoAsInactiveTile = true) } }
        service.onClick()
        shows(Tile.STATE_INACTIVE, "Off", null)
        service.onClick()
        shows(Tile.STATE_INACTIVE, "Automatic", null)
    }
}
