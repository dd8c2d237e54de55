package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Dùng @SerializedName để mapping snake_case JSON → camelCase Kotlin
 */
data class DashboardResponse(
    @SerializedName("flashcard_total") val flashcardTotal: Int = 0,
    @SerializedName("flashcard_mastered") val flashcardMastered: Int = 0,
    @SerializedName("flashcard_due") val flashcardDue: Int = 0,
    @SerializedName("lesson_total") val lessonTotal: Int = 0,
    @SerializedName("lesson_completed") val lessonCompleted: Int = 0,
    @SerializedName("total_xp") val totalXp: Int = 0,
    @SerializedName("streak_count") val streakCount: Int = 0,
    @SerializedName("xp_today") val xpToday: Int = 0
)
