package com.flashsphere.privatednsqs

import android.app.Application
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import unnamed.AppSettings
import unnamed.FileStore
import unnamed.PrivateDns
import unnamed.Repository
import unnamed.ProviderEditListener

/** Holds the app's single instances. */
class PrivateDnsApplication : Application() {
    /** The toast shown last, cancelled when the next one replaces it. */
    @JvmField var currentToast: Toast? = null

    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    lateinit var settings: AppSettings
    lateinit var fileStore: FileStore
    lateinit var repository: Repository
    lateinit var privateDns: PrivateDns

    override fun onCreate() {
        super.onCreate()
        settings = AppSettings(File(filesDir, "settings.json"), scope)
        fileStore = FileStore(Dispatchers.IO)
        repository = Repository(this, settings, fileStore, scope)
        privateDns = PrivateDns(this)
        ProviderEditListener.instance.privateDns = privateDns
    }
}
