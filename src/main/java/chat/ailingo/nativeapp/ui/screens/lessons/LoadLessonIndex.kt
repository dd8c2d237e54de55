/*
 * Finds where a lesson sits in the ordered lesson list, then either records its position and shows
 * the unlock reveal or navigates back.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadLessonIndex(
    lessonId: String,
    onNavigateBack: (lessonId: String, didComplete: Boolean) -> Unit,
    completedLessonOrder: MutableIntState,
    showUnlockReveal: MutableState<Boolean>,
) {
    val lessonsRepository = ServiceLocator.lessonsRepository
    // A failed fetch becomes an empty list, so the lookup below finds nothing and the caller
    // navigates back without completion.
    val lessons = lessonsRepository.getLessons().getOrNull().orEmpty()
                            .filter { it.id != "grammar_reference" }
                            .sortedBy { it.order }
                        val index = lessons.indexOfFirst { it.id == lessonId }
    // UI state is updated on the main thread
    withContext(Dispatchers.Main) {
                        if (index >= 0) {
                            // Stored one-based: a lesson at index 2 of the filtered, sorted list
                            // stores 3.
                            completedLessonOrder.intValue = index + 1
                            showUnlockReveal.value = true
                        } else {
                            onNavigateBack(lessonId, false)
                        }
    }
}
