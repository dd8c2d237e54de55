/*
 * Describes one flashcard's text and its review state; the snake_case JSON keys map to camelCase
 * properties through SerializedName.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a card whose review keys are missing starts at ease 2.5, a zero
 * interval and zero counts.
 */
data class FlashcardResponse(
    val id: String? = null,
    val chinese: String? = null,
    val pinyin: String? = null,
    val english: String? = null,
    val category: String? = null,
    @SerializedName("interval_days") val intervalDays: Float = 0f,
    @SerializedName("ease_factor") val easeFactor: Float = 2.5f,
    @SerializedName("correct_count") val correctCount: Int = 0,
    @SerializedName("wrong_count") val wrongCount: Int = 0,
    @SerializedName("asked_count") val askedCount: Int = 0,
    @SerializedName("next_review") val nextReview: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
