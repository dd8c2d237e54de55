/*
 * Parsed HSK word list for one level; SerializedName maps snake_case JSON keys to camelCase
 * properties.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class HskWordsResponse(
    val level: Int = 1,
    @SerializedName("level_name") val levelName: String? = null,
    @SerializedName("total_words") val totalWords: Int = 0,
    val words: List<HskWord>? = null,
)
