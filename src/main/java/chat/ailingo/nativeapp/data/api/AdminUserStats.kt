/*
 * Per-user XP and streak counts, plus nullable activity timestamp and recency text.
 */
package chat.ailingo.nativeapp.data.api

data class AdminUserStats(
    val total_xp: Int = 0,
    val streak: Int = 0,
    val xp_today: Int = 0,
    val last_active: String? = null,
    val last_active_relative: String? = null,
    val recency: String? = null,
)
