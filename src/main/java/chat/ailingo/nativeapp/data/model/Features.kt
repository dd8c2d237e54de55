/*
 * Boolean feature flags, each false unless set; SerializedName maps the multi-word flags to
 * snake_case JSON keys such as hsk_exam, while writing and chunks use their property names as
 * keys.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class Features(
    val writing: Boolean = false,
    @SerializedName("hsk_exam") val hskExam: Boolean = false,
    val chunks: Boolean = false,
    @SerializedName("custom_flashcards") val customFlashcards: Boolean = false,
    @SerializedName("custom_chunks") val customChunks: Boolean = false,
    @SerializedName("custom_stories") val customStories: Boolean = false,
    @SerializedName("lessons_advanced") val lessonsAdvanced: Boolean = false,
    @SerializedName("lessons_intermediate") val lessonsIntermediate: Boolean = false,
)
