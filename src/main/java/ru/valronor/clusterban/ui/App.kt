/*
 * Builds the app's root screen around a ClusterBanViewModel made from the given blocker and scope.
 * The view model's state feeds ClusterListScreen, and user actions such as toggle, unblock-all and
 * refresh are wired back to view model methods. Its pendingResult decides what happens next: a VPN
 * permission request is passed to the caller, while elevation and error messages are shown as a
 * dialog until dismissed. The top bar is either the caller's composable or a built-in bar, and
 * both get the same refresh callback.
 */
package ru.valronor.clusterban.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import ru.valronor.clusterban.R
import ru.valronor.clusterban.blocker.ClusterBlocker
import ru.valronor.clusterban.model.Cluster
import ru.valronor.clusterban.ui.theme.ClusterBanTheme

/**
 * Точка входа UI.
 *
 * @param onRequestVpnPermission колбэк запроса VPN-permission. Параметры: кластер, на который
 * пользователь нажал, и его целевое состояние (true = блокировать).
 * @param topBar опциональный composable над списком. Если задан  - получает
 * callback (refresh). Если null  - рисуется минимальная Compose-AppBar с refresh.
 */
@Composable
fun App(
    blocker: ClusterBlocker,
    scope: CoroutineScope,
    onRequestVpnPermission: ((Cluster, Boolean) -> Unit)? = null,
    topBar: (@Composable (onRefresh: () -> Unit) -> Unit)? = null,
) {
    // Keyed on blocker and scope, so the view model survives recomposition and is rebuilt only
    // when one of them changes.
    val viewModel = remember(blocker, scope) { ClusterBanViewModel(blocker, scope) }
    // Delegated state, so every emission of the view model's state recomposes this function with
    // the new value.
    val state by viewModel.state.collectAsState()

    // Запрос VPN-разрешения передаётся наружу через onRequestVpnPermission.
    val pending = viewModel.pendingResult
    // Keyed on the pending value, so the effect runs again only when pendingResult changes.
    // consumePending is called only after the request is handed to the caller, so the cluster and
    // its target state are passed out once per new request.
    LaunchedEffect(pending) {
        if (pending is ClusterBanViewModel.PendingAction.RequestVpnPermission) {
            if (onRequestVpnPermission != null) {
                onRequestVpnPermission(pending.cluster, pending.blocked)
                viewModel.consumePending()
            }
            // Если обработчика нет — pending остаётся необработанным
        }
    }

    // The theme follows the system dark-mode setting on every recomposition.
    ClusterBanTheme(darkTheme = isSystemInDarkTheme()) {
        Surface(color = MaterialTheme.colorScheme.background) {
            // The topBar slot calls the caller's bar when one is given and DefaultTopBar
            // otherwise. Both receive viewModel::refresh.
            ClusterListScreen(
                state = state,
                onToggleCluster = viewModel::toggle,
                onUnblockAll = viewModel::unblockAll,
                topBar = {
                    if (topBar != null) topBar(viewModel::refresh) else DefaultTopBar(viewModel::refresh)
                },
            )

            // Дефолтный диалог для прочих pending-кейсов
            when (val p = pending) {
                is ClusterBanViewModel.PendingAction.RequestElevation -> {
                    // Shown only while pending is RequestElevation. Dismissing it calls
                    // consumePending, and the dialog goes away once pending changes to another
                    // kind.
                    MessageDialog(
                        title = "Нужны права администратора",
                        message = p.message,
                        onDismiss = viewModel::consumePending,
                    )
                }
                is ClusterBanViewModel.PendingAction.ShowError -> {
                    MessageDialog(
                        title = "Ошибка",
                        message = p.message,
                        onDismiss = viewModel::consumePending,
                    )
                }
                else -> Unit
            }
        }
    }
}

/**
 * Minimal bar with an empty title and a single refresh action, colored from the current
 * MaterialTheme.
 */
@Composable
private fun DefaultTopBar(onRefresh: () -> Unit) {
    TopAppBar(
        title = {},
        actions = {
            IconButton(onClick = onRefresh) {
                Icon(
                    imageVector = Icons.Outlined.Refresh,
                    contentDescription = stringResource(R.string.action_refresh),
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            actionIconContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
    )
}

/**
 * Both the close button and a dismiss request from outside the dialog call the same onDismiss.
 */
@Composable
private fun MessageDialog(
    title: String,
    message: String,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.dialog_action_close))
            }
        },
        title = { Text(title) },
        text = { Text(message) },
    )
}
