/*
 * Request body for one chunk, where only chinese is required and the rest default to empty strings
 * or null.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ChunkCreateRequest(
    val chinese: String,
    val pinyin: String = "",
    val english: String = "",
    val category: String = "",
    val breakdown: String? = null,
    @SerializedName("usage_note") val usageNote: String? = null,
    val difficulty: String? = null
)
