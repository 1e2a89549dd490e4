/*
 * Connects the UI to a cluster blocker. Each user action launches a coroutine on the supplied
 * scope that calls the blocker, and blocker state reaches the UI through a forwarded flow. Toggle
 * results are turned into a single observable pending action, which dialogs read and then clear
 * with consumePending. A refresh is started once on construction.
 */
package ru.valronor.clusterban.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.valronor.clusterban.blocker.BlockResult
import ru.valronor.clusterban.blocker.BlockerState
import ru.valronor.clusterban.blocker.ClusterBlocker
import ru.valronor.clusterban.model.Cluster

/**
 * Тонкая обёртка над [ClusterBlocker]: пробрасывает StateFlow, выполняет блокировку в
 * фоне и хранит текущее «ожидаемое разрешение» для UI-диалогов.
 */
class ClusterBanViewModel(
    private val blocker: ClusterBlocker,
    private val scope: CoroutineScope,
) {
    /** Что сейчас требуется от пользователя для завершения действия. */
    sealed interface PendingAction {
        /**
         * Keeps the cluster and the requested blocked flag from the toggle call that needed
         * permission.
         */
        data class RequestVpnPermission(val cluster: Cluster, val blocked: Boolean) : PendingAction
        data class RequestElevation(val message: String) : PendingAction
        data class ShowError(val message: String) : PendingAction
    }

    val state: StateFlow<BlockerState>
        get() = blocker.state

    /**
     * Holds only one action, so a later toggle result replaces an unconsumed earlier one, and
     * Success clears it.
     */
    var pendingResult by mutableStateOf<PendingAction?>(null)
        private set

    init {
        // Not awaited, so state may be stale right after construction.
        scope.launch { blocker.refresh() }
    }

    /**
     * Concurrent calls run in separate coroutines, so pendingResult ends up with whichever
     * finishes last.
     */
    fun toggle(cluster: Cluster, blocked: Boolean) {
        scope.launch {
            when (val result = blocker.setBlocked(cluster, blocked)) {
                BlockResult.Success -> pendingResult = null
                BlockResult.NeedsVpnPermission ->
                    pendingResult = PendingAction.RequestVpnPermission(cluster, blocked)
                is BlockResult.NeedsElevation ->
                    pendingResult = PendingAction.RequestElevation(result.message)
                is BlockResult.Error ->
                    pendingResult = PendingAction.ShowError(result.message)
            }
        }
    }

    /**
     * The result is discarded, so this never sets a pending action.
     */
    fun unblockAll() {
        scope.launch { blocker.unblockAll() }
    }

    fun refresh() {
        scope.launch { blocker.refresh() }
    }

    fun consumePending() {
        pendingResult = null
    }
}
