/*
 * Immutable snapshot of the lessons list screen, which starts loading by default; progress is
 * keyed by String, and its error is kept apart from the main one.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import chat.ailingo.nativeapp.data.model.LessonProgress
import chat.ailingo.nativeapp.data.model.LessonSummary

data class LessonsListUiState(
    val isLoading: Boolean = true,
    val lessons: List<LessonSummary> = emptyList(),
    val progress: Map<String, LessonProgress> = emptyMap(),
    val error: String? = null,
    val progressError: String? = null,
)
