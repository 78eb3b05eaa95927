package com.flashsphere.privatednsqs.shortcut

import android.os.Bundle
import com.flashsphere.privatednsqs.PrivateDnsApplication
import unnamed.BaseShortcutActivity
import unnamed.DnsMode
import unnamed.OffDnsMode

/** Takes the application's settings and PrivateDns before BaseShortcutActivity's onStart applies the mode. */
abstract class AppShortcutActivity : BaseShortcutActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as PrivateDnsApplication
        settings = app.settings
        privateDns = app.privateDns
    }

    /** A shortcut shows nothing else, so each one names the mode it applied. */
    override fun shouldShowToast(): Boolean = true
}

/** privatedns.shortcut.auto: the inherited DefaultDnsMode. */
class AutoShortcutActivity : AppShortcutActivity()

/** privatedns.shortcut.on: the first enabled provider; nothing without one. */
class OnShortcutActivity : AppShortcutActivity() {
    override fun defaultState(): DnsMode? = privateDns.providerModes(settings.current()).firstOrNull()
}

/** privatedns.shortcut.off. */
class OffShortcutActivity : AppShortcutActivity() {
    override fun defaultState(): DnsMode = OffDnsMode
}

/** privatedns.shortcut.toggle: the next mode of the toggle cycle. */
class ToggleShortcutActivity : AppShortcutActivity() {
    override fun defaultState(): DnsMode? {
        val current = settings.current()
        return privateDns.next(current, privateDns.resolve(current.providers))
    }
}
