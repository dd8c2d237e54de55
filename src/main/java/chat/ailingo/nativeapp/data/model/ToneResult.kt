/*
 * Holds one tone check's outcome, mapping snake_case JSON keys to camelCase fields.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * All fields default, so absent keys read as zero, false or empty.
 */
data class ToneResult(
    val accuracy: Int = 0,
    val passed: Boolean = false,
    val feedback: String = "",
    @SerializedName("detected_tone") val detectedTone: Int = 0,
    @SerializedName("said_phoneme") val saidPhoneme: String = "",
    @SerializedName("acoustic_score") val acousticScore: Int = 0,
    @SerializedName("expected_tone") val expectedTone: Int = 0,
    val position: Int = 0
)
