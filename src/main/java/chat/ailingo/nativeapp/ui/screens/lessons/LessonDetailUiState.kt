/*
 * Holds one immutable snapshot of a lesson screen: loading flags, the lesson and its progress, the
 * quiz and its submitted result, chosen answers keyed by an Int, and an error message; by default
 * it starts loading with nothing fetched.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import chat.ailingo.nativeapp.data.model.LessonDetail
import chat.ailingo.nativeapp.data.model.LessonProgress
import chat.ailingo.nativeapp.data.model.QuizResponse
import chat.ailingo.nativeapp.data.model.QuizSubmitResponse

data class LessonDetailUiState(
    val isLoading: Boolean = true,
    val lesson: LessonDetail? = null,
    val progress: LessonProgress? = null,
    val quizLoading: Boolean = false,
    val quiz: QuizResponse? = null,
    val quizResult: QuizSubmitResponse? = null,
    val selectedAnswers: Map<Int, String> = emptyMap(),
    val error: String? = null,
)
