/*
 * Quiz submission summary with correct and total counts, a percentage, a pass flag and optional
 * per-phrase QuizResult entries.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class QuizSubmitResponse(
    @SerializedName("lesson_id") val lessonId: String = "",
    val correct: Int = 0,
    val total: Int = 0,
    val pct: Float = 0f,
    val passed: Boolean = false,
    val results: List<QuizResult>? = null
)
