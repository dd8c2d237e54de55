/*
 * Holds learner progress counts parsed by Gson, with each snake_case JSON key mapped to a
 * camelCase property.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, which gives a no-argument constructor, so absent keys leave the
 * counts at 0 and the nullable fields null.
 */
data class CoachStats(
    @SerializedName("total_xp") val totalXp: Int = 0,
    @SerializedName("xp_this_week") val xpThisWeek: Int = 0,
    @SerializedName("streak_count") val streakCount: Int = 0,
    @SerializedName("longest_streak") val longestStreak: Int = 0,
    @SerializedName("words_mastered") val wordsMastered: Int = 0,
    @SerializedName("conversations_this_week") val conversationsThisWeek: Int = 0,
    @SerializedName("lessons_completed") val lessonsCompleted: Int = 0,
    @SerializedName("pronunciation_avg") val pronunciationAvg: Float? = null,
    @SerializedName("pronunciation_trend") val pronunciationTrend: String? = null,
    @SerializedName("last_active") val lastActive: String? = null
)
