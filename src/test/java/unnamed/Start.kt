/*
 * A command-line driver built on a JUnit test. main records its arguments in a system property,
 * runs this class through JUnitCore, prints each failure's trace and exits with the failure count.
 * run then picks by the first argument: it starts and clicks the tile service, resolves and
 * launches a shortcut activity from its action, or sets up the main screen and prints its text.
 * grant adds WRITE_SECURE_SETTINGS first. TileServiceTest shares the idle helper, and
 * TileHostShadow makes the tile's activity launches land as started activities.
 */
package unnamed

import android.Manifest.permission.WRITE_SECURE_SETTINGS
import android.app.*
import android.content.Intent
import android.os.Looper
import android.provider.Settings.Global
import android.service.quicksettings.*
import com.flashsphere.privatednsqs.PrivateDnsApplication
import com.flashsphere.privatednsqs.service.PrivateDnsTileService
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*

/** The start command: Robolectric plays Android, starting the app's part that [args] name, and this prints what it shows. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TileHostShadow::class])
class Start {
    private val app = RuntimeEnvironment.getApplication() as PrivateDnsApplication

    @Test
    fun run() {
        if ("grant" in args) shadowOf(app).grantPermissions(WRITE_SECURE_SETTINGS)
        when (args.firstOrNull()) {
            "tile" -> {
                val service = Robolectric.buildService(PrivateDnsTileService::class.java).create().get()
                service.onStartListening()
                val tile = service.qsTile
                idle { tile.label != null }
                println("tile: ${tile.text()}")
                // Clearing the label lets the next wait tell whether the click caused a fresh
                // update. If none comes within two seconds, it prints unchanged.
                tile.label = null
                service.onClick()
                idle { tile.label != null }
                println("after a click: ${if (tile.label == null) "unchanged" else tile.text()}")
                started()
            }
            "shortcut" -> {
                // Limiting the intent to this package makes resolution find only the app's own
                // activities.
                val intent = Intent(args.getOrNull(1)).setPackage(app.packageName)
                val name = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: return println("no shortcut activity for ${intent.action}")
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
                val resolver = app.contentResolver
                println("private_dns_mode=${Global.getString(resolver, PrivateDns.MODE)} private_dns_specifier=${Global.getString(resolver, PrivateDns.SPECIFIER)}")
                println("toast: ${ShadowToast.getTextOfLatestToast()}")
                started()
            }
            "main" -> {
                val screen = Robolectric.buildActivity(com.flashsphere.privatednsqs.activity.MainActivity::class.java).setup().get().composition
                // A check that always holds idles the main looper exactly once.
                idle { true }
                println(screen.screen())
            }
            else -> println("usage: main | tile [grant] | shortcut ACTION [grant]")
        }
    }

    private fun Tile.text() = "${if (state == Tile.STATE_ACTIVE) "active" else "inactive"}, label ${label}, subtitle $subtitle"

    // Prints the activity the app started, such as the main screen opened when the permission is
    // missing.
    private fun started() = shadowOf(app).nextStartedActivity?.let {
        @Suppress("DEPRECATION")
        println("started ${it.component?.className} with message ${it.getBundleExtra("bundle")?.getParcelable<AppMessage>("message")}")
    }

    companion object {
        /** A system property, since Robolectric loads this class again in its sandbox. */
        private val args get() = System.getProperty("start.args", "").split(" ").filter { it.isNotEmpty() }

        /** Runs the main looper until [done], for two seconds at most. */
        fun idle(done: () -> Boolean) {
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idle()
                // Returns as soon as the check holds. After 200 rounds it returns without failing,
                // so callers assert the outcome themselves.
                if (done()) return
                Thread.sleep(10)
            }
        }

        @JvmStatic fun main(argv: Array<String>) {
            System.setProperty("start.args", argv.joinToString(" "))
            val failures = JUnitCore.runClasses(Start::class.java).failures
            failures.forEach { println(it.trace) }
            // Robolectric's main thread never ends by itself.
            exitProcess(failures.size)
        }
    }
}

/** The host's part of TileService.startActivityAndCollapse(PendingIntent): it starts the activity. */
@Implements(TileService::class)
class TileHostShadow : ShadowTileService() {
    /**
     * Sending the PendingIntent makes its activity launch land in the shadow application's record
     * of started activities.
     */
    @Implementation
    protected fun startActivityAndCollapse(intent: PendingIntent) = intent.send()
}
