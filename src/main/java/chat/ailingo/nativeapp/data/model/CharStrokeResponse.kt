/*
 * Gives stroke count, radical and tips for one character, with non-null defaults for char and
 * count.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class CharStrokeResponse(
    val char: String = "",
    @SerializedName("stroke_count") val strokeCount: Int = 0,
    val radical: String? = null,
    val tips: String? = null,
)
