package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Property names are the JSON keys, except correctEnglish, which maps to correct_english.
 */
data class FlashcardQuizQuestion(
    val id: String = "",
    val chinese: String = "",
    val pinyin: String?,
    val options: List<FlashcardQuizOption> = emptyList(),
    @SerializedName("correct_english") val correctEnglish: String = ""
)
