/*
 * Persists the blocked cluster IDs as strings in private shared preferences and maps them back to
 * lower-cased hosts using ClusterRepository's cluster list.
 */
package ru.valronor.clusterban.blocker

import android.content.Context
import android.content.SharedPreferences
import ru.valronor.clusterban.data.ClusterRepository

/** Identifier-based cluster blacklist. */
class BlockStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Entries that don't parse as Int are dropped on read, so "7" and "x" give {7}. Each write
     * replaces the whole set through apply(), which updates memory at once, so the next read
     * already sees it.
     */
    var blockedClusterIds: Set<Int>
        get() = (prefs.getStringSet(KEY_IDS, emptySet()) ?: emptySet())
            .mapNotNull { it.toIntOrNull() }
            .toSet()
        set(value) = prefs.edit().putStringSet(KEY_IDS, value.map { it.toString() }.toSet()).apply()

    /** Lower-cased server addresses resolved from the blocked cluster IDs. */
    fun blockedHosts(): Set<String> {
        val ids = blockedClusterIds
        return ClusterRepository.clusters
            .filter { it.clusterID in ids }
            .map { it.host.lowercase() }
            .toSet()
    }

    companion object {
        private const val PREFS = "clusterban_prefs"
        private const val KEY_IDS = "blocked_cluster_ids"
    }
}
