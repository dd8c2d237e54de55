/*
 * Score statistics for one pair, mapped from snake_case JSON keys; isFinal is carried as an Int,
 * not a Boolean.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class PairScoreDetail(
    @SerializedName("pair_label") val pairLabel: String = "",
    val accuracy: Float = 0.0f,
    @SerializedName("best_score") val bestScore: Float = 0.0f,
    val attempts: Int = 0,
    @SerializedName("is_final") val isFinal: Int = 0
)
