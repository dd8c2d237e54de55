package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Rank has no default, so Gson skips these defaults; absent fields read 0/null.
 */
data class LeaderboardEntry(
    val rank: Int,
    val name: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    val xp: Int = 0,
    val streak: Int = 0,
)
