/*
 * Leaderboard rows plus my_rank, which stays null when absent.
 */
package chat.ailingo.nativeapp.data.model

data class LeaderboardResponse(
    val entries: List<LeaderboardEntry> = emptyList(),
    val my_rank: Int? = null,
)
