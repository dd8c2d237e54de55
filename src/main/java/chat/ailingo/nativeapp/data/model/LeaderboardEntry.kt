/*
 * One leaderboard row whose property names match its snake_case JSON keys directly.
 */
package chat.ailingo.nativeapp.data.model

data class LeaderboardEntry(
    val rank: Int = 0,
    val display_name: String = "",
    val chinese_name: String? = null,
    val total_xp: Int = 0,
    val streak: Int = 0,
    val is_me: Boolean = false,
)
