/*
 * Request body for a pronunciation check with snake_case keys. Only text and lessonId are
 * nullable, while phraseIndex, which defaults to -1, and fastMode, which defaults to true, always
 * have a value.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class PronunciationRequest(
    val audio: String = "",
    val text: String? = null,
    @SerializedName("target_chinese") val targetChinese: String = "",
    @SerializedName("target_pinyin") val targetPinyin: String = "",
    val skip: Boolean = false,
    @SerializedName("lesson_id") val lessonId: String? = null,
    @SerializedName("phrase_index") val phraseIndex: Int = -1,
    @SerializedName("fast_mode") val fastMode: Boolean = true,
)
