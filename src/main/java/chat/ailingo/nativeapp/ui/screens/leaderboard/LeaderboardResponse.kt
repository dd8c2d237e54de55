package chat.ailingo.nativeapp.ui.screens.leaderboard

/**
 * When not supplied, entries defaults to an empty list and my_rank to null.
 */
data class LeaderboardResponse(
    val entries: List<LeaderboardEntry> = emptyList(),
    val my_rank: Int? = null,
)
