package unnamed

import android.app.PendingIntent
import android.service.quicksettings.TileService
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTileService

/** The host's part of TileService.startActivityAndCollapse(PendingIntent): it starts the activity. */
@Implements(TileService::class)
class TileHostShadow : ShadowTileService() {
    @Implementation
    protected fun startActivityAndCollapse(intent: PendingIntent) = intent.send()
}
