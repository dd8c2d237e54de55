/*
 * Progress counts read from snake_case keys. A missing key keeps its count at 0, so zero cannot be
 * told apart from missing, and lessonsTotal may be 0 when used as a divisor.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ProgressOverviewResponse(
    @SerializedName("lessons_completed") val lessonsCompleted: Int = 0,
    @SerializedName("lessons_total") val lessonsTotal: Int = 0,
    @SerializedName("flashcards_reviewed") val flashcardsReviewed: Int = 0,
    @SerializedName("flashcards_mastered") val flashcardsMastered: Int = 0,
    @SerializedName("conversation_turns") val conversationTurns: Int = 0,
    @SerializedName("total_xp") val totalXp: Int = 0,
    @SerializedName("streak_count") val streakCount: Int = 0,
)
