/*
 * One graded answer, with SerializedName mapping user_answer and correct_answer. userAnswer is
 * typed Any? so it accepts whatever JSON value arrives, while correctAnswer is a nullable Int.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ListeningResultItem(
    val correct: Boolean = false,
    @SerializedName("user_answer")
    val userAnswer: Any? = null,
    @SerializedName("correct_answer")
    val correctAnswer: Int? = null,
    val expected: String? = null,
    val pinyin: String? = null,
    val english: String? = null,
    val explanation: String? = null,
)
