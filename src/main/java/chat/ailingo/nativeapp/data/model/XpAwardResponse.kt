/*
 * Carries the result of one XP award: points just earned, updated totals, today's XP, the streak
 * count and whether a streak freeze was used.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Counts default to 0 and freezeUsed defaults to false.
 */
data class XpAwardResponse(
    @SerializedName("xp_earned")
    val xpEarned: Int = 0,
    @SerializedName("total_xp")
    val totalXp: Int = 0,
    @SerializedName("streak_count")
    val streakCount: Int = 0,
    @SerializedName("xp_today")
    val xpToday: Int = 0,
    @SerializedName("freeze_used")
    val freezeUsed: Boolean = false
)
