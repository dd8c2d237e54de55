/*
 * Summarises XP progress: total XP, current and longest streak, today's and this week's XP, days
 * active and the highest-XP day. Gson reads each value from its snake_case key.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each count defaults to 0, so an instance built without arguments shows no progress.
 */
data class XpStatsResponse(
    @SerializedName("total_xp")
    val totalXp: Int = 0,
    @SerializedName("streak_count")
    val streakCount: Int = 0,
    @SerializedName("longest_streak")
    val longestStreak: Int = 0,
    @SerializedName("xp_today")
    val xpToday: Int = 0,
    @SerializedName("xp_this_week")
    val xpThisWeek: Int = 0,
    @SerializedName("total_days_active")
    val totalDaysActive: Int = 0,
    @SerializedName("highest_xp_day")
    val highestXpDay: Int = 0
)
