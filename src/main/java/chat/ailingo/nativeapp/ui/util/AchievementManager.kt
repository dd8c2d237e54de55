/*
 * Keeps a queue of newly earned achievements for the UI, which shows and removes them one at a
 * time from the front. check fetches recent achievements on a background coroutine, drops ids
 * already stored in SharedPreferences, records the rest, then appends them to the queue. init must
 * run first: without a context prefs() is null, seenIds is empty and markSeen writes nothing, so
 * the same achievements are queued again on every check.
 */
package chat.ailingo.nativeapp.ui.util

import android.content.Context
import android.content.SharedPreferences
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.Achievement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// Detects newly-earned achievements and queues them for an in-app unlock
// celebration. Compares server recentAchievements() against a local
// "already seen" set so each unlock is celebrated exactly once.
object AchievementManager {
    /**
     * SupervisorJob keeps the scope alive after a failed launch, so later checks still run; IO
     * suits the network call and preference reads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _pending = MutableStateFlow<List<Achievement>>(emptyList())
    val pendingAchievements: StateFlow<List<Achievement>> = _pending.asStateFlow()

    private const val PREFS = "achievement_seen"
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    private fun prefs(): SharedPreferences? =
        appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Copies the stored set, because the set returned by getStringSet must not be modified.
     */
    private fun seenIds(): Set<String> =
        prefs()?.getStringSet("ids", emptySet())?.toSet() ?: emptySet()

    private fun markSeen(id: String) {
        val prefs = prefs() ?: return
        // Builds a new mutable copy before adding, because the stored set must not be changed in
        // place.
        val set = (prefs.getStringSet("ids", emptySet())?.toMutableSet() ?: mutableSetOf())
        // add returns false for an id already present, so duplicates cause no write.
        if (set.add(id)) prefs.edit().putStringSet("ids", set).apply()
    }

    fun check() {
        scope.launch {
            try {
                // A failed result gives null, and the check ends with the queue unchanged.
                val recent = ServiceLocator.coreRepository.recentAchievements()
                    .getOrNull() ?: return@launch
                val seen = seenIds()
                // Achievements with a null id are never queued.
                val newOnes = recent.filter { a -> a.id != null && !seen.contains(a.id) }
                if (newOnes.isNotEmpty()) {
                    newOnes.forEach { a -> a.id?.let { markSeen(it) } }
                    // New items go after those already waiting: [A] plus [B, C] gives [A, B, C].
                    _pending.update { it + newOnes }
                }
            } catch (_: Exception) {
            }
        }
    }

    fun dismissCurrent() {
        // On an empty queue drop(1) leaves it empty.
        _pending.update { it.drop(1) }
    }
}
