package com.flashsphere.privatednsqs.activity

import android.app.StatusBarManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import com.flashsphere.privatednsqs.PrivateDnsApplication
import com.flashsphere.privatednsqs.R
import com.flashsphere.privatednsqs.service.PrivateDnsTileService
import com.flashsphere.privatednsqs.ui.SnackbarMessage
import unnamed.BaseComponentActivity
import unnamed.Composer
import unnamed.Composition
import unnamed.LocalResources
import unnamed.MainScreen
import unnamed.MainViewModel

class MainActivity : BaseComponentActivity() {
    /** The message handed in the intent's "bundle" extra, shown when the screen opens. */
    var message: Parcelable? = null
    lateinit var viewModel: MainViewModel
    lateinit var composition: Composition
    private var onPicked: ((Uri) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = MainViewModel(application as PrivateDnsApplication)
        val handler = Handler(Looper.getMainLooper())
        composition = Composition({ composer, _ -> MainScreen(viewModel, ::addTile, ::copyGrantCommand, ::pinToggleShortcut, this, composer as Composer, 0) })
        composition.composer.locals[LocalResources] = resources
        composition.scheduler = { handler.post(it) }
        composition.compose()
        @Suppress("DEPRECATION")
        message = intent?.getBundleExtra("bundle")?.getParcelable("message")
        (message as? SnackbarMessage)?.let(viewModel::showSnackbarMessage)
    }

    override fun onDestroy() {
        composition.dispose()
        super.onDestroy()
    }

    /** Starts a document or image picker; [then] gets the picked Uri. */
    fun pick(intent: Intent, then: (Uri) -> Unit) {
        onPicked = then
        @Suppress("DEPRECATION")
        startActivityForResult(intent, PICK)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK && resultCode == RESULT_OK && uri != null) onPicked?.invoke(uri)
        onPicked = null
    }

    private fun addTile(): Any? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSystemService(StatusBarManager::class.java)!!.requestAddTileService(
                ComponentName(this, PrivateDnsTileService::class.java), getString(R.string.tile_label),
                Icon.createWithResource(this, R.drawable.ic_dns_on), mainExecutor,
            ) {}
        }
        return Unit
    }

    private fun copyGrantCommand(): Any? {
        val command = getString(R.string.grant_command, packageName)
        getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText(command, command))
        return Unit
    }

    private fun pinToggleShortcut(): Any? =
        getSystemService(ShortcutManager::class.java)!!.requestPinShortcut(ShortcutInfo.Builder(this, "privatedns.shortcut.toggle").build(), null)

    private companion object {
        const val PICK = 1
    }
}
