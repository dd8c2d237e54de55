/*
 * One submitted quiz answer: the English text chosen for the phrase at phraseIndex.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class QuizAnswer(
    @SerializedName("phrase_index") val phraseIndex: Int,
    @SerializedName("selected_english") val selectedEnglish: String,
)
