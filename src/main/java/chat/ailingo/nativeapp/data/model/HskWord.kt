/*
 * One HSK vocabulary entry; hskLevel reads from the JSON key hsk_level and defaults to 0.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class HskWord(
    val id: Int? = null,
    @SerializedName("hsk_level") val hskLevel: Int = 0,
    val word: String = "",
    val pinyin: String? = null,
    val definition: String? = null
)
