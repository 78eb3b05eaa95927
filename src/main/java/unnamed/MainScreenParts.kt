package unnamed

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import com.flashsphere.privatednsqs.R
import com.flashsphere.privatednsqs.activity.MainActivity
import com.flashsphere.privatednsqs.datastore.DnsProvider
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** The add/edit dialog's form: [index] -1 adds a provider. */
data class ProviderForm(val index: Int = -1, val label: String = "", val hostname: String = "", val icon: String? = null)

/** The initial values of the screen's saveable states: kind 9 the add/edit dialog's visibility, 10 its form. */
class SaveableInitializer(private val kind: Byte) : Function0<Any?> {
    override fun invoke(): Any? = mutableStateOf(if (kind.toInt() == 9) false else ProviderForm())
}

/** Saves the form as a list. */
class ProviderFormSave(@Suppress("UNUSED_PARAMETER") kind: Byte) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, value: Any?): Any? = (value as ProviderForm).let { arrayListOf(it.index, it.label, it.hostname, it.icon) }
}

/** Restores the form from that list. */
class ProviderFormRestore(@Suppress("UNUSED_PARAMETER") kind: Byte) : Function1<Any?, Any?> {
    override fun invoke(saved: Any?): Any? = (saved as List<*>).let { ProviderForm(it[0] as Int, it[1] as String, it[2] as String, it[3] as String?) }
}

/** The app theme: the stand-in renderer has no colours to provide, so it composes the content. */
@Suppress("UNUSED_PARAMETER")
fun AppTheme(darkTheme: Boolean, dynamicColor: Boolean, content: Function2<Any?, Any?, Any?>, ph: Composer, changed: Int) {
    content(ph, changed)
}

/** Debug logging of the icon transformation. */
object TransformationLog {
    @JvmStatic fun log() = Log.d("IconTransformation", "no visible content")

    @JvmStatic fun log(width: Int, height: Int) = Log.d("IconTransformation", "size ${width}x$height")

    @JvmStatic fun log(width: Float, height: Float) = Log.d("IconTransformation", "scaled ${width}x$height")
}

/** Restart lambda of SectionHeader. */
class SectionHeaderRestart(private val title: String, private val changed: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? = SectionHeader(title, composer as Composer, BaseSupport.updateChangedFlags(this.changed or 1))
}

/** Restart lambda of MainScreen. */
class MainScreenRestart(
    private val viewModel: MainViewModel, private val firstCallback: Function0<Any?>, private val secondCallback: Function0<Any?>, private val thirdCallback: Function0<Any?>,
    private val activity: MainActivity, private val changed: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? = MainScreen(
        viewModel, firstCallback, secondCallback, thirdCallback, activity, composer as Composer, BaseSupport.updateChangedFlags(this.changed or 1),
    )
}

/** Restart lambda of MainScreenContent: its arguments, then changed, changed1 and changed2. */
class MainScreenContentRestart(private vararg val arguments: Any?) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        val a = arguments
        return MainScreenContent(
            a[0] as State, a[1] as Function1<Any?, Any?>, a[2] as Flow<Any?>, a[3] as State, a[4] as Function1<Any?, Any?>, a[5] as State, a[6] as Function1<Any?, Any?>, a[7] as SnapshotStateList, a[8] as Function1<Any?, Any?>,
            a[9] as Function1<Any?, Any?>, a[10] as Function3<Any?, Any?, Any?, Any?>, a[11] as Function4<Any?, Any?, Any?, Any?, Any?>, a[12] as Function2<Any?, Any?, Any?>, a[13] as Function1<Any?, Any?>, a[14] as Function2<Any?, Any?, Any?>, a[15] as Function2<Any?, Any?, Any?>, a[16] as Function0<Any?>,
            a[17] as State, a[18] as Function1<Any?, Any?>, a[19] as State, a[20] as Function1<Any?, Any?>, a[21] as State, a[22] as Function1<Any?, Any?>, a[23] as Function0<Any?>, a[24] as Function0<Any?>,
            a[25] as Function0<Any?>, a[26] as Function1<Any?, Any?>, a[27] as Function1<Any?, Any?>, a[28] as Function2<Any?, Any?, Any?>, a[29] as Function1<Any?, Any?>, a[30] as MainActivity, a[31] as Function1<Any?, Any?>,
            composer as Composer, BaseSupport.updateChangedFlags(a[32] as Int or 1), BaseSupport.updateChangedFlags(a[33] as Int),
            BaseSupport.updateChangedFlags(a[34] as Int),
        )
    }
}

/** Shows the screen's events in the snackbar: a deletion can be undone, else its icon file goes. */
class MainScreenEvents(
    private val events: Flow<Any?>, private val hostState: SnackbarHostState, private val resources: Resources, private val onOpenHelpDialog: Function1<Any?, Any?>,
    private val restoreDnsProvider: Function2<Any?, Any?, Any?>, private val deleteFile: Function1<Any?, Any?>, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : ScopeLambda() {
    override suspend fun run(scope: CoroutineScope): Any? = events.collect { value ->
        val event = value as UiEvent
        val deleted = event.deleted
        if (deleted != null) {
            val result = hostState.showSnackbar(resources.getString(R.string.provider_deleted, deleted.label), resources.getString(R.string.undo))
            if (result == SnackbarResult.ActionPerformed) restoreDnsProvider(event.index, deleted) else deleted.name?.let { deleteFile(it) }
        } else if (event.message != null) {
            val help = if (event.message == AppMessage.MISSING_PERMISSION) resources.getString(R.string.help) else null
            if (hostState.showSnackbar(resources.getString(event.message.messageRes), help) == SnackbarResult.ActionPerformed) onOpenHelpDialog(true)
        }
    }
}

/** The main screen's page. */
class MainScreenPage(
    private val insets: hl2, private val firstCallback: Function0<Any?>, private val onOpenHelpDialog: Function1<Any?, Any?>, private val thirdCallback: Function0<Any?>,
    private val backup: Function1<Any?, Any?>, private val restore: Function1<Any?, Any?>, private val activity: MainActivity, private val showSnackbarMessage: Function1<Any?, Any?>,
    private val hostState: SnackbarHostState, private val reorderDnsProvider: Function2<Any?, Any?, Any?>, private val dnsOffToggle: State, private val onDnsOffToggleChange: Function1<Any?, Any?>,
    private val dnsAutoToggle: State, private val onDnsAutoToggleChange: Function1<Any?, Any?>, private val dnsProviders: SnapshotStateList, private val toggleDnsProvider: Function2<Any?, Any?, Any?>,
    private val formState: MutableState, private val reorderDnsProviders: Function0<Any?>, private val deleteDnsProvider: Function1<Any?, Any?>, private val dialogShown: MutableState,
    private val requireUnlock: State, private val onRequireUnlockChange: Function1<Any?, Any?>, private val showInTileTitle: State,
    private val onShowInTileTitleChange: Function1<Any?, Any?>, private val dnsAutoAsInactiveTile: State, private val onDnsAutoAsInactiveTileChange: Function1<Any?, Any?>,
    private val getSuggestions: Function1<Any?, Any?>, private val validateDnsProvider: Function1<Any?, Any?>, private val processSelectedIcon: Function2<Any?, Any?, Any?>, private val addDnsProvider: Function3<Any?, Any?, Any?, Any?>,
    private val updateDnsProvider: Function4<Any?, Any?, Any?, Any?, Any?>, private val helpDialogShown: State, private val secondCallback: Function0<Any?>,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        val ph = composer as Composer
        val dirty = changed as Int
        if (!ph.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
            ph.skipToGroupEnd()
            return Unit
        }
        val res = activity.resources
        Widgets.text(ph, res.getString(R.string.app_name))
        Widgets.button(ph, res.getString(R.string.help)) { onOpenHelpDialog(true) }
        Widgets.button(ph, res.getString(R.string.add_tile)) { firstCallback() }
        Widgets.button(ph, res.getString(R.string.pin_shortcut)) { thirdCallback() }
        Widgets.button(ph, res.getString(R.string.backup)) {
            activity.pick(Intent(Intent.ACTION_CREATE_DOCUMENT).setType("application/json").putExtra(Intent.EXTRA_TITLE, "private-dns.json")) { backup(it) }
        }
        Widgets.button(ph, res.getString(R.string.restore)) {
            activity.pick(Intent(Intent.ACTION_OPEN_DOCUMENT).setType("application/json")) { restore(it) }
        }
        Widgets.switchRow(ph, res.getString(R.string.dns_off_toggle), dnsOffToggle.value as Boolean, onDnsOffToggleChange)
        Widgets.switchRow(ph, res.getString(R.string.dns_auto_toggle), dnsAutoToggle.value as Boolean, onDnsAutoToggleChange)
        SectionHeader(res.getString(R.string.dns_providers), ph, 0)
        dnsProviders.forEachIndexed { index, item ->
            val provider = item as DnsProvider
            val title = if (provider.label.isBlank()) provider.uri.orEmpty() else "${provider.label} (${provider.uri})"
            Widgets.switchRow(ph, title, provider.enabled) { toggleDnsProvider(index, it) }
            ph.depth++
            Widgets.button(ph, res.getString(R.string.edit)) {
                formState.value = ProviderForm(index, provider.label, provider.uri.orEmpty(), provider.name?.let { getExistingFilePath(File(getIconsDirectory(activity), it)) })
                dialogShown.value = true
            }
            Widgets.button(ph, res.getString(R.string.delete)) { deleteDnsProvider(index) }
            if (index > 0) Widgets.button(ph, res.getString(R.string.move_up)) { move(index, index - 1) }
            if (index < dnsProviders.size - 1) Widgets.button(ph, res.getString(R.string.move_down)) { move(index, index + 1) }
            ph.depth--
        }
        Widgets.button(ph, res.getString(R.string.add_provider)) {
            formState.value = ProviderForm()
            dialogShown.value = true
        }
        SectionHeader(res.getString(R.string.tile_settings), ph, 0)
        Widgets.switchRow(ph, res.getString(R.string.require_unlock), requireUnlock.value as Boolean, onRequireUnlockChange)
        Widgets.switchRow(ph, res.getString(R.string.show_in_tile_title), showInTileTitle.value as Boolean, onShowInTileTitleChange)
        Widgets.switchRow(ph, res.getString(R.string.auto_as_inactive_tile), dnsAutoAsInactiveTile.value as Boolean, onDnsAutoAsInactiveTileChange)
        if (dialogShown.value == true) providerDialog(ph, res)
        if (helpDialogShown.value == true) {
            Widgets.dialog(ph, res.getString(R.string.help), { onOpenHelpDialog(false) }) { inner, _ ->
                Widgets.text(inner as Composer, res.getString(R.string.help_text, activity.packageName))
                Widgets.button(inner, res.getString(R.string.copy_command)) { secondCallback() }
            }
        }
        Widgets.snackbarHost(ph, hostState)
        return Unit
    }

    private fun move(from: Int, to: Int) {
        reorderDnsProvider(from, to)
        reorderDnsProviders()
    }

    /** The add/edit dialog: label, hostname with suggestions and validation, icon pick, save. */
    private fun providerDialog(ph: Composer, res: Resources) {
        val form = formState.value as ProviderForm
        val title = res.getString(if (form.index < 0) R.string.add_provider else R.string.edit)
        Widgets.dialog(ph, title, { dialogShown.value = false }) { inner, _ ->
            inner as Composer
            Widgets.textField(inner, res.getString(R.string.label), form.label) { formState.value = form.copy(label = it as String) }
            Widgets.textField(inner, res.getString(R.string.hostname), form.hostname) { formState.value = form.copy(hostname = it as String) }
            val valid = validateDnsProvider(form.hostname) as Boolean
            if (form.hostname.isNotEmpty()) {
                (getSuggestions(form.hostname) as Set<*>).forEach { suggestion ->
                    Widgets.button(inner, suggestion as String) { formState.value = form.copy(hostname = suggestion) }
                }
                if (!valid) Widgets.text(inner, res.getString(R.string.invalid_hostname))
            }
            Widgets.text(inner, res.getString(R.string.icon) + ": " + (form.icon?.let { File(it).name } ?: "-"))
            Widgets.button(inner, res.getString(R.string.pick_icon)) {
                activity.pick(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")) { uri -> pickIcon(inner, uri) }
            }
            if (valid) {
                Widgets.button(inner, res.getString(R.string.save)) {
                    val icon = form.icon?.let(::File)
                    if (form.index < 0) addDnsProvider(form.label, form.hostname, icon) else updateDnsProvider(form.index, form.label, form.hostname, icon)
                    dialogShown.value = false
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun pickIcon(ph: Composer, uri: Uri) {
        ph.scope.launch {
            val file = (processSelectedIcon as suspend (Any?) -> Any?)(uri) as File?
            if (file == null) showSnackbarMessage(AppMessage.ICON_FAILED)
            else formState.value = (formState.value as ProviderForm).copy(icon = file.path)
        }
    }
}
