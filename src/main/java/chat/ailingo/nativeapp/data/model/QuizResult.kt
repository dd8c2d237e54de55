/*
 * Outcome for one quiz phrase, mapped from snake_case JSON keys; correctAnswer may be absent.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class QuizResult(
    @SerializedName("phrase_index") val phraseIndex: Int,
    val correct: Boolean,
    @SerializedName("correct_answer") val correctAnswer: String? = null
)
