/*
 * Turns a lesson into a no-argument click callback that navigates with its id, or a fallback when
 * the id is null.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import chat.ailingo.nativeapp.data.model.LessonSummary

class LessonClickHandler(
    private val onNavigateToLesson: (String) -> Unit,
    private val lesson: LessonSummary,
) : () -> Unit {
    override fun invoke() {
        onNavigateToLesson(lesson.id ?: "")
    }
}
