/*
 * Counters for one chunk, keyed by id, using ChunkItem's snake_case JSON keys; id alone has no
 * default.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ChunkStatsUpdate(
    val id: String,
    @SerializedName("correct_count") val correctCount: Int = 0,
    @SerializedName("wrong_count") val wrongCount: Int = 0,
    @SerializedName("asked_count") val askedCount: Int = 0,
)
