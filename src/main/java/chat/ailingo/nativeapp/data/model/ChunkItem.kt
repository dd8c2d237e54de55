/*
 * Holds one study chunk: Chinese text, optional pinyin, English and notes, plus per-chunk counters
 * whose snake_case JSON keys the annotations map to camelCase properties.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ChunkItem(
    val id: String = "",
    val chinese: String = "",
    val pinyin: String? = null,
    val english: String? = null,
    val category: String? = null,
    @SerializedName("correct_count") val correctCount: Int = 0,
    @SerializedName("wrong_count") val wrongCount: Int = 0,
    @SerializedName("asked_count") val askedCount: Int = 0,
    val breakdown: String? = null,
    @SerializedName("usage_note") val usageNote: String? = null,
    val difficulty: String? = null,
)
