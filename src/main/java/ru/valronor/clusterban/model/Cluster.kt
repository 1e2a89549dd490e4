/*
 * A serializable cluster record whose getters build, on each read, a display name ("RU_C1" becomes
 * "RU C1") and a host:port address.
 */
package ru.valronor.clusterban.model

import kotlinx.serialization.Serializable

@Serializable
data class Cluster(
    val key: String,
    val clusterID: Int,
    val host: String,
    val port: Int,
    val region: String = "RU"
) {
    val displayName: String get() = key.replace('_', ' ')
    val url: String get() = "$host:$port"
}
