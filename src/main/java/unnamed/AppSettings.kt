package unnamed

import com.flashsphere.privatednsqs.datastore.DnsProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

data class Settings(
    val providers: List<DnsProvider> = emptyList(),
    val dnsOffToggle: Boolean = true,
    val dnsAutoToggle: Boolean = true,
    val requireUnlock: Boolean = false,
    val showInTileTitle: Boolean = false,
    val dnsAutoAsInactiveTile: Boolean = false,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("providers", JSONArray(providers.map {
            JSONObject().put("label", it.label).put("uri", it.uri).put("name", it.name).put("enabled", it.enabled)
        }))
        .put("dnsOffToggle", dnsOffToggle)
        .put("dnsAutoToggle", dnsAutoToggle)
        .put("requireUnlock", requireUnlock)
        .put("showInTileTitle", showInTileTitle)
        .put("dnsAutoAsInactiveTile", dnsAutoAsInactiveTile)

    companion object : DataSerializer {
        override val defaultValue = Settings()

        override fun read(text: String): Settings = fromJson(JSONObject(text))

        override fun write(value: Any?): String = (value as Settings).toJson().toString()

        fun fromJson(json: JSONObject): Settings {
            val providers = json.optJSONArray("providers") ?: JSONArray()
            return Settings(
                (0 until providers.length()).map {
                    val provider = providers.getJSONObject(it)
                    DnsProvider(
                        provider.getString("label"), provider.optString("uri", null),
                        provider.optString("name", null), provider.optBoolean("enabled", true),
                    )
                },
                json.optBoolean("dnsOffToggle", true),
                json.optBoolean("dnsAutoToggle", true),
                json.optBoolean("requireUnlock"),
                json.optBoolean("showInTileTitle"),
                json.optBoolean("dnsAutoAsInactiveTile"),
            )
        }
    }
}

/** The app's settings, kept in one file through the DataStore. */
class AppSettings(file: File, scope: CoroutineScope) {
    val store = DataStoreImpl(file, Settings, scope)

    val data: Flow<Settings> = store.data.map { it as Settings }

    suspend fun update(transform: (Settings) -> Settings): Settings = store.updateData { transform(it as Settings) } as Settings

    fun current(): Settings = runBlocking { data.first() }
}
