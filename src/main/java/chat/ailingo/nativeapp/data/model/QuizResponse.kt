/*
 * A lesson's quiz and its questions; both fields default to empty values.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class QuizResponse(
    @SerializedName("lesson_id") val lessonId: String = "",
    val questions: List<QuizQuestion> = emptyList(),
)
