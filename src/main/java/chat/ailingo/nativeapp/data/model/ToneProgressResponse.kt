/*
 * Carries per-syllable scores plus a practice total read from total_practiced.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ToneProgressResponse(
    val syllables: List<ToneSyllableScore> = emptyList(),
    @SerializedName("total_practiced") val totalPracticed: Int = 0
)
