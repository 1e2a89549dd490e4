/*
 * Holds a fixed list of four login clusters and derives from it a host set and a case-insensitive
 * lookup by host.
 */
package ru.valronor.clusterban.data

import ru.valronor.clusterban.model.Cluster

/** Known RU login clusters and the set of hosts they occupy. */
object ClusterRepository {
    val clusters: List<Cluster> = listOf(
        Cluster("RU_C0", 0, "login0.tanksblitz.ru", 20016),
        Cluster("RU_C1", 1, "login1.tanksblitz.ru", 20016),
        Cluster("RU_C2", 2, "login2.tanksblitz.ru", 20016),
        Cluster("RU_C3", 3, "login3.tanksblitz.ru", 20016)
    )

    val managedHosts: Set<String> = clusters.map { it.host }.toSet()

    /**
     * Matching ignores case, so "LOGIN2.TANKSBLITZ.RU" finds RU_C2, and an unknown host gives
     * null.
     */
    fun byHost(host: String): Cluster? = clusters.find { it.host.equals(host, ignoreCase = true) }
}
