/*
 * Holds the result of a pronunciation check. Gson fills it from snake_case JSON keys, and
 * SerializedName maps those keys onto the camelCase properties.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName


/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor. Gson then keeps these
 * defaults (null, 0f, false, 0) for any key missing from the JSON.
 */
data class PronunciationResponse(
    val target: String? = null,
    @SerializedName("target_pinyin") val targetPinyin: String? = null,
    @SerializedName("student_said") val studentSaid: String? = null,
    @SerializedName("student_pinyin") val studentPinyin: String? = null,
    @SerializedName("similarity_score") val similarityScore: Float = 0f,
    val passed: Boolean = false,
    @SerializedName("tone_errors") val toneErrors: List<String>? = null,
    @SerializedName("sound_errors") val soundErrors: List<String>? = null,
    @SerializedName("correct_parts") val correctParts: List<String>? = null,
    @SerializedName("wrong_parts") val wrongParts: List<String>? = null,
    val feedback: String? = null,
    val tip: String? = null,
    @SerializedName("recording_id") val recordingId: String? = null,
    @SerializedName("consecutive_fails") val consecutiveFails: Int = 0,
    @SerializedName("can_skip") val canSkip: Boolean = false,
    @SerializedName("skipped_words") val skippedWords: List<SkippedWordGroup>? = null,
)
