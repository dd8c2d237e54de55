/*
 * Counts visits to a fixed set of routes in private SharedPreferences and ranks them to choose
 * three navigation slots, topping up with defaults. init must run first: until it does,
 * recordVisit stores nothing and compute sees zero counts, so only the defaults come back.
 * adaptiveSlots computes once and keeps the result in memory for the life of the object, so visits
 * recorded later change the slots only after the process restarts.
 */
package chat.ailingo.nativeapp.ui.util

import android.content.Context
import android.content.SharedPreferences

object NavUsageTracker {
    private const val PREFS = "nav_usage"
    private const val SLOT_COUNT = 3
    private var appContext: Context? = null

    val CANDIDATES = listOf("lessons", "flashcards", "talk", "pinyin", "reading",
        "writing", "speak_test", "chunks", "listening", "hsk_exam", "tone_practice")
    private val DEFAULTS = listOf("lessons", "flashcards", "tone_practice")

    fun init(context: Context) { appContext = context.applicationContext }
    private fun prefs(): SharedPreferences? = appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun recordVisit(route: String?) {
        // Routes outside CANDIDATES are ignored, so only one count and one timestamp key per
        // candidate is ever stored.
        if (route == null || route !in CANDIDATES) return
        val prefs = prefs() ?: return
        prefs.edit()
            .putInt("count_$route", prefs.getInt("count_$route", 0) + 1)
            .putLong("last_$route", System.currentTimeMillis())
            .apply()
    }

    private var sessionSlots: List<String>? = null

    fun adaptiveSlots(): List<String> {
        // If this first runs before init, the defaults-only list is what gets cached.
        sessionSlots?.let { return it }
        val result = compute()
        sessionSlots = result
        return result
    }

    private fun compute(): List<String> {
        val prefs = prefs()
        val now = System.currentTimeMillis()
        val day = 86_400_000L
        // Score = visit count plus a boost for visits within the last day or week
        val scored = CANDIDATES.map { key ->
            val count = prefs?.getInt("count_$key", 0) ?: 0
            val last = prefs?.getLong("last_$key", 0L) ?: 0L
            // Example: 2 visits, the last 5 hours ago, scores 2 + 3.0 = 5.0; 4 visits, the last 10
            // days ago, scores 4.0.
            val recency = when {
                last == 0L -> 0.0
                now - last < day -> 3.0
                now - last < 7 * day -> 1.0
                else -> 0.0
            }
            key to (count + recency)
        }
        // Unvisited routes score 0 and drop out; the sort is stable, so ties keep CANDIDATES
        // order.
        val frequent = scored.filter { it.second > 0.0 }.sortedByDescending { it.second }.map { it.first }
        // distinct drops defaults already ranked: frequent [talk, lessons] gives [talk, lessons,
        // flashcards].
        return (frequent + DEFAULTS).distinct().take(SLOT_COUNT)
    }
}
