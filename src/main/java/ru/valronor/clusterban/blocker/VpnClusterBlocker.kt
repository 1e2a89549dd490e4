/*
 * Implements ClusterBlocker by keeping blocked IDs in BlockStore and starting or stopping
 * ClusterVpnService to match them. Each change rewrites the stored set, then applyEngine stops the
 * service when the set is empty, returns NeedsVpnPermission while VpnService.prepare still needs
 * consent, or else starts it. Every path ends in publishState, which rebuilds the StateFlow value
 * from storage and the service's running flag.
 */
package ru.valronor.clusterban.blocker

import android.content.Context
import android.net.VpnService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.valronor.clusterban.model.Cluster
import ru.valronor.clusterban.vpn.ClusterVpnService

/**
 * VPN-фильтр кластеров.
 *
 * Хранит заблокированные кластеры и держит локальный VPN запущенным,
 * пока заблокирован хотя бы один кластер.
 */
class VpnClusterBlocker(context: Context) : ClusterBlocker {

    private val appContext = context.applicationContext
    private val store = BlockStore(appContext)

    private val _state = MutableStateFlow(BlockerState())
    override val state: StateFlow<BlockerState> = _state.asStateFlow()

    override suspend fun refresh() = publishState()

    override suspend fun setBlocked(cluster: Cluster, blocked: Boolean): BlockResult {
        // Adding an ID that is already present, or removing one that is absent, leaves the set
        // unchanged, but the set is still rewritten and the engine reapplied.
        val ids = store.blockedClusterIds.toMutableSet()
        if (blocked) ids.add(cluster.clusterID) else ids.remove(cluster.clusterID)
        store.blockedClusterIds = ids
        return applyEngine()
    }

    override suspend fun unblockAll(): BlockResult {
        store.blockedClusterIds = emptySet()
        return applyEngine()
    }

    /**
     * Приводит VPN-процесс к правилам блокировки: останавливает его, если ни один
     * кластер не заблокирован, иначе запускает.
     */
    private fun applyEngine(): BlockResult {
        val ids = store.blockedClusterIds
        if (ids.isEmpty()) {
            ClusterVpnService.stop(appContext)
            publishState()
            return BlockResult.Success
        }

        // Без согласия пользователя на VPN процесс не запустить.
        if (VpnService.prepare(appContext) != null) {
            publishState()
            return BlockResult.NeedsVpnPermission
        }
        ClusterVpnService.start(appContext)
        publishState()
        return BlockResult.Success
    }

    fun onVpnPermissionGranted() {
        ClusterVpnService.start(appContext)
        publishState()
    }

    private fun publishState() {
        val ids = store.blockedClusterIds
        val running = ClusterVpnService.isRunning()
        // For example, IDs {3} with the service not running give the permission hint. An empty set
        // gives the generic text whatever the running flag says.
        val note = when {
            ids.isNotEmpty() && !running ->
                "Разрешите VPN, чтобы блокировка заработала. Он локальный — трафик никуда не отправляется."
            ids.isNotEmpty() && running ->
                "VPN-фильтр активен. Перезапустите игру, если она уже подключилась к кластеру."
            else ->
                "Блокировка работает через локальный VPN без использования root."
        }
        // lastError is always left null here.
        _state.value = BlockerState(
            blockedClusterIds = ids,
            engineActive = running,
            capabilityNote = note,
        )
    }
}
