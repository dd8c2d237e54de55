package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Property names are the JSON keys, except correctEnglish, which maps to correct_english. Every
 * field has a default, so Gson builds it through the no-argument constructor and a missing key
 * keeps its default.
 */
data class FlashcardQuizQuestion(
    val id: String = "",
    val chinese: String = "",
    val pinyin: String? = null,
    val options: List<FlashcardQuizOption> = emptyList(),
    @SerializedName("correct_english") val correctEnglish: String = ""
)
