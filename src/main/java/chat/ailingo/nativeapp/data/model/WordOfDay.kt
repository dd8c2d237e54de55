/*
 * Holds a word entry whose cultural_story JSON key is read into the story property.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class WordOfDay(
    val chinese: String = "",
    val pinyin: String = "",
    val english: String = "",
    @SerializedName("cultural_story") val story: String? = null
)
