/*
 * Carries a learner's saved result for one lesson, with separate correct, total and
 * best-percentage figures for the test and quiz modes, plus an attempt count and phrase progress.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * With every field defaulted, absent keys give an empty lessonId, false flags and zero counts;
 * completedPhrases and skippedPhrases are kept as raw strings, not lists.
 */
data class LessonProgress(
    @SerializedName("lesson_id") val lessonId: String = "",
    val completed: Boolean = false,
    @SerializedName("test_correct") val testCorrect: Int = 0,
    @SerializedName("test_total") val testTotal: Int = 0,
    @SerializedName("test_best_pct") val testBestPct: Float = 0f,
    @SerializedName("quiz_correct") val quizCorrect: Int = 0,
    @SerializedName("quiz_total") val quizTotal: Int = 0,
    @SerializedName("quiz_best_pct") val quizBestPct: Float = 0f,
    val attempts: Int = 0,
    @SerializedName("completed_phrases") val completedPhrases: String? = null,
    @SerializedName("skipped_phrases") val skippedPhrases: String? = null,
    @SerializedName("perfect_speak_run") val perfectSpeakRun: Boolean = false,
    @SerializedName("perfect_listen_run") val perfectListenRun: Boolean = false,
)
