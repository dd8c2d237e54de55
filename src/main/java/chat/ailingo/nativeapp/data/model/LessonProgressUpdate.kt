/*
 * Describes one lesson attempt's result, with snake_case JSON keys.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only lessonId lacks a default, so callers may omit every other field.
 */
data class LessonProgressUpdate(
    @SerializedName("lesson_id") val lessonId: String,
    val mode: String? = null,
    val correct: Int = 0,
    val total: Int = 0,
    @SerializedName("completed_phrases") val completedPhrases: String? = null,
    @SerializedName("perfect_run") val perfectRun: Boolean = false,
)
