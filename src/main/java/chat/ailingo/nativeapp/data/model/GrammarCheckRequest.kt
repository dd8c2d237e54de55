/*
 * Request body with Chinese text to check, an optional context and a difficulty that defaults to
 * beginner.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class GrammarCheckRequest(
    @SerializedName("chinese_text") val chineseText: String,
    val context: String? = null,
    val difficulty: String = "beginner"
)
