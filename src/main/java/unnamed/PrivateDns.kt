package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Parcel
import android.os.Parcelable
import android.provider.Settings.Global
import com.flashsphere.privatednsqs.R
import com.flashsphere.privatednsqs.datastore.DnsProvider
import com.flashsphere.privatednsqs.ui.SnackbarMessage

/** The Settings.Global private_dns_mode value of a mode, and its label. */
enum class DnsModeDescriptor(@JvmField val value: String, @JvmField val labelRes: Int) {
    OFF("off", R.string.dns_off),
    AUTO("opportunistic", R.string.dns_auto),
    CUSTOM("hostname", R.string.dns_custom),
}

sealed class DnsMode(val descriptor: DnsModeDescriptor) {
    /** The text that names this mode to the user. */
    open fun label(context: Context): String = context.getString(descriptor.labelRes)
}

/** Android's default mode, opportunistic: shown as Automatic. */
object DefaultDnsMode : DnsMode(DnsModeDescriptor.AUTO)

object OffDnsMode : DnsMode(DnsModeDescriptor.OFF)

/** A provider's hostname [value], named by its [label] unless that is blank. */
class CustomDnsMode(@JvmField val label: String?, @JvmField val value: String) : DnsMode(DnsModeDescriptor.CUSTOM) {
    override fun label(context: Context): String = if (label.isNullOrBlank()) value else label
}

/** Reads and writes Android's Private DNS settings. */
class PrivateDns(private val context: Context) {
    fun hasPermission(): Boolean =
        context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED

    fun setMode(mode: DnsMode): Boolean {
        val resolver = context.contentResolver
        if (mode is CustomDnsMode) Global.putString(resolver, SPECIFIER, mode.value)
        return Global.putString(resolver, MODE, mode.descriptor.value)
    }

    /** The current mode; a hostname gets the label of its provider in [providers]. */
    fun resolve(providers: List<*>): DnsMode {
        val resolver = context.contentResolver
        return when (Global.getString(resolver, MODE)) {
            DnsModeDescriptor.OFF.value -> OffDnsMode
            DnsModeDescriptor.CUSTOM.value -> {
                val host = Global.getString(resolver, SPECIFIER).orEmpty()
                CustomDnsMode(providers.firstOrNull { (it as DnsProvider).uri == host }?.let { (it as DnsProvider).label }, host)
            }
            else -> DefaultDnsMode
        }
    }

    /** The mode after [current] in the toggle cycle: Off, Automatic (each if in the cycle), then the enabled providers. */
    fun next(settings: Settings, current: DnsMode): DnsMode? {
        val cycle = ArrayList<DnsMode>()
        if (settings.dnsOffToggle) cycle += OffDnsMode
        if (settings.dnsAutoToggle) cycle += DefaultDnsMode
        cycle += providerModes(settings)
        if (cycle.isEmpty()) return null
        val index = cycle.indexOfFirst {
            it.descriptor == current.descriptor && (it as? CustomDnsMode)?.value == (current as? CustomDnsMode)?.value
        }
        return cycle[(index + 1) % cycle.size]
    }

    /** The enabled providers with a hostname, as modes. */
    fun providerModes(settings: Settings): List<CustomDnsMode> =
        settings.providers.filter { it.enabled && !it.uri.isNullOrBlank() }.map { CustomDnsMode(it.label, it.uri!!) }

    companion object {
        const val MODE = "private_dns_mode"
        const val SPECIFIER = "private_dns_specifier"
    }
}

/** The app's own snackbar messages. */
enum class AppMessage(override val messageRes: Int) : SnackbarMessage {
    MISSING_PERMISSION(R.string.missing_permission),
    BACKUP_DONE(R.string.backup_done),
    BACKUP_FAILED(R.string.backup_failed),
    RESTORE_DONE(R.string.restore_done),
    RESTORE_FAILED(R.string.restore_failed),
    DUPLICATE_PROVIDER(R.string.duplicate_provider),
    ICON_FAILED(R.string.icon_failed);

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object CREATOR : Parcelable.Creator<AppMessage> {
        override fun createFromParcel(source: Parcel): AppMessage = valueOf(source.readString()!!)

        override fun newArray(size: Int): Array<AppMessage?> = arrayOfNulls(size)
    }
}
