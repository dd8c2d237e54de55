/*
 * Returns a list of per-item results with summary counts, accuracy, pass flag and a score id.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Unset fields default to an empty list, zeros, false and an empty id.
 */
data class ToneAllAtOnceResponse(
    val results: List<ToneResult> = emptyList(),
    @SerializedName("correct_count")    val correctCount: Int = 0,
    @SerializedName("overall_accuracy") val overallAccuracy: Int = 0,
    @SerializedName("overall_passed")   val overallPassed: Boolean = false,
    @SerializedName("score_id")         val scoreId: String = ""
)
