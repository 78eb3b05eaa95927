package com.flashsphere.privatednsqs.datastore

/** A DNS provider of the user's list: its label, hostname ([uri]), icon file [name] and whether it is in the toggle cycle. */
data class DnsProvider(
    val label: String,
    val uri: String?,
    val name: String? = null,
    val enabled: Boolean = true,
)
