package com.flashsphere.privatednsqs

import android.app.Application
import android.widget.Toast

/** Holds the app's single instances. */
class PrivateDnsApplication : Application() {
    /** The toast shown last, cancelled when the next one replaces it. */
    @JvmField var currentToast: Toast? = null
}
