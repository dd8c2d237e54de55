/*
 * Carries one syllable's tone-practice statistics: an accuracy for each of four tones, an overall
 * accuracy, a passed count and attempts.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields from the snake_case keys named in SerializedName, and any field left
 * unset stays zero or empty.
 */
data class ToneSyllableScore(
    val syllable: String = "",
    @SerializedName("tone1_accuracy") val tone1Accuracy: Float = 0f,
    @SerializedName("tone2_accuracy") val tone2Accuracy: Float = 0f,
    @SerializedName("tone3_accuracy") val tone3Accuracy: Float = 0f,
    @SerializedName("tone4_accuracy") val tone4Accuracy: Float = 0f,
    @SerializedName("overall_accuracy") val overallAccuracy: Float = 0f,
    @SerializedName("passed_count") val passedCount: Int = 0,
    val attempts: Int = 0,
)
