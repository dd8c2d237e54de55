/*
 * Holds a looked-up character's pinyin, definition, radical, stroke count, HSK level and examples;
 * every field may be null.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class CharLookupResponse(
    val character: String? = null,
    val pinyin: String? = null,
    val definition: String? = null,
    val radical: String? = null,
    val strokes: Int? = null,
    @SerializedName("hsk_level") val hskLevel: Int? = null,
    val examples: List<String>? = null,
)
