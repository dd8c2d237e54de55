/*
 * Gson-parsed result of a grammar check: original and corrected text with pinyin, an error flag,
 * an explanation, vocabulary notes, a fluency score and encouragement.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every text field is nullable, so callers must handle a response that lacks any of them.
 */
data class GrammarCheckResponse(
    val original: String?,
    @SerializedName("original_pinyin") val originalPinyin: String?,
    val corrected: String?,
    @SerializedName("corrected_pinyin") val correctedPinyin: String?,
    @SerializedName("has_errors") val hasErrors: Boolean = false,
    @SerializedName("grammar_explanation") val grammarExplanation: String? = null,
    @SerializedName("vocabulary_notes") val vocabularyNotes: List<String>? = null,
    @SerializedName("fluency_score") val fluencyScore: Float = 0f,
    val encouragement: String? = null
)
