/*
 * Holds the tutor's reply for one guided intro step: the text, its pinyin and English forms,
 * audio, a hint and the words learned.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * The text fields are nullable, and stepComplete stays false unless the JSON sets it.
 */
data class GuidedIntroResponse(
    @SerializedName("tutor_message") val tutorMessage: String?,
    @SerializedName("tutor_pinyin") val tutorPinyin: String?,
    @SerializedName("tutor_english") val tutorEnglish: String?,
    @SerializedName("tutor_audio") val tutorAudio: String?,
    val step: Int,
    @SerializedName("step_topic") val stepTopic: String?,
    val hint: String?,
    @SerializedName("words_learned") val wordsLearned: List<String>?,
    @SerializedName("step_complete") val stepComplete: Boolean = false
)
