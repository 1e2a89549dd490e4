/*
 * Immutable snapshot of the blocked IDs, the VPN running flag and the status text; isBlocked
 * checks a cluster's ID against that set.
 */
package ru.valronor.clusterban.blocker

import ru.valronor.clusterban.model.Cluster

data class BlockerState(
    val blockedClusterIds: Set<Int> = emptySet(),
    val engineActive: Boolean = false,
    val capabilityNote: String? = null,
    val lastError: String? = null,
) {
    fun isBlocked(cluster: Cluster): Boolean = cluster.clusterID in blockedClusterIds
}
