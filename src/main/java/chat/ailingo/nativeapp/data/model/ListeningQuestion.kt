/*
 * A comprehension question whose Chinese, pinyin and English prompts are read from snake_case keys
 * through SerializedName. Here correct is an Int defaulting to 0, and options may be null.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ListeningQuestion(
    @SerializedName("question_cn")
    val questionCn: String? = null,
    @SerializedName("question_pinyin")
    val questionPinyin: String? = null,
    @SerializedName("question_en")
    val questionEn: String? = null,
    val options: List<ListeningOption>? = null,
    val correct: Int = 0,
    val explanation: String? = null,
)
