package com.flashsphere.privatednsqs.activity

import android.os.Bundle
import android.os.Parcelable
import unnamed.BaseComponentActivity

class MainActivity : BaseComponentActivity() {
    /** The message handed in the intent's "bundle" extra, shown when the screen opens. */
    var message: Parcelable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        message = intent?.getBundleExtra("bundle")?.getParcelable("message")
    }
}
