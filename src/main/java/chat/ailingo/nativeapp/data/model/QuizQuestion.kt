/*
 * One multiple-choice quiz item: a phrase with its correct English meaning and distractors,
 * matched to answers by phraseIndex.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class QuizQuestion(
    @SerializedName("phrase_index") val phraseIndex: Int,
    @SerializedName("phrase_chinese") val phraseChinese: String = "",
    @SerializedName("phrase_pinyin") val phrasePinyin: String = "",
    @SerializedName("correct_english") val correctEnglish: String = "",
    val distractors: List<String> = emptyList(),
)
