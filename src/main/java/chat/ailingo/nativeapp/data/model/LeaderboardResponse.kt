package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Either field stays null when the response omits it; check both.
 */
data class LeaderboardResponse(
    val entries: List<LeaderboardEntry>? = null,
    @SerializedName("user_entry") val userEntry: LeaderboardEntry? = null,
)
