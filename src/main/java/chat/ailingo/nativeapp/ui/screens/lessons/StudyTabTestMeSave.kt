package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.LessonDetail
import chat.ailingo.nativeapp.data.model.LessonProgressUpdate
import chat.ailingo.nativeapp.data.model.PhraseSchema

/** Saves the Test Me result of the lesson; failures are ignored. */
internal suspend fun studyTabTestMeSave(
    lesson: LessonDetail,
    phrases: List<PhraseSchema>,
    correctSet: MutableState<MutableSet<Int>>,
) {
    try {
        // Score is the number of correct phrase indices out of all phrases. completedPhrases lists
        // those indices as a JSON array, e.g. {0, 2} gives "[0,2]". A null lesson id falls back to
        // "".
        ServiceLocator.lessonsRepository.saveProgress(
            LessonProgressUpdate(
                lessonId = lesson.id ?: "",
                mode = "test",
                correct = correctSet.value.size,
                total = phrases.size,
                completedPhrases = "[${correctSet.value.toList().joinToString(",")}]",
            )
        )
    } catch (_: Exception) {}
}
