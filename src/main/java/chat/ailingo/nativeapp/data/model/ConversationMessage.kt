/*
 * One conversation message with its Chinese, pinyin and English text, plus role and creation time,
 * all nullable strings read by Gson.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ConversationMessage(
    val id: String? = null,
    val role: String? = null,
    @SerializedName("text_chinese") val textChinese: String? = null,
    @SerializedName("text_pinyin") val textPinyin: String? = null,
    @SerializedName("text_english") val textEnglish: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
