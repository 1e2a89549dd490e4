package ru.valronor.clusterban.blocker

/** Итог запроса к [ClusterBlocker]. */
sealed interface BlockResult {
    object Success : BlockResult

    /** Блокировка сохранена, но VPN не запустить без согласия пользователя. */
    object NeedsVpnPermission : BlockResult

    data class NeedsElevation(val message: String) : BlockResult

    data class Error(val message: String) : BlockResult
}
