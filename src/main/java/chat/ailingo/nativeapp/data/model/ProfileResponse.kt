/*
 * Profile payload in which a missing XP or streak key stays 0, and a missing user or achievements
 * key stays null.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    val user: UserMeResponse? = null,
    @SerializedName("total_xp") val totalXp: Int = 0,
    @SerializedName("streak_count") val streakCount: Int = 0,
    val achievements: List<Achievement>? = null,
)
