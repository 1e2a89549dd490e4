package ru.valronor.clusterban.blocker

import kotlinx.coroutines.flow.StateFlow
import ru.valronor.clusterban.model.Cluster

/**
 * Контракт блокировки кластеров без root.
 */
interface ClusterBlocker {

    val state: StateFlow<BlockerState>

    suspend fun refresh()

    /**
     * The result tells the caller whether the change took effect or still needs VPN permission.
     */
    suspend fun setBlocked(cluster: Cluster, blocked: Boolean): BlockResult

    /** Снимает все блокировки. */
    suspend fun unblockAll(): BlockResult
}
