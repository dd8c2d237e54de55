/*
 * Holds the state of one lesson screen and drives its loads and saves through the lessons
 * repository. load must run first, because it sets the lesson id that the save and quiz methods
 * reuse. It then fills uiState with the lesson and its progress. Repository work runs on the IO
 * dispatcher, and each coroutine switches back to Main before writing uiState. The quiz flow is
 * loadQuiz, then selectAnswer for each phrase, then submitQuiz.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.LessonProgressUpdate
import chat.ailingo.nativeapp.data.model.QuizAnswer
import chat.ailingo.nativeapp.data.repository.LessonsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LessonDetailViewModel(
  private val lessonsRepository: LessonsRepository
) : ViewModel() {

  /**
   * Compose state, so readers recompose on each assignment, and only this class can assign it.
   */
  var uiState by mutableStateOf(LessonDetailUiState())
    private set

  /**
   * Stays empty until load runs. loadQuiz and submitQuiz return early while it is empty, but both
   * save methods send it as it is.
   */
  private var currentLessonId: String = ""

  fun load(lessonId: String) {
    currentLessonId = lessonId
    viewModelScope.launch(Dispatchers.IO) {
      val result = lessonsRepository.getLesson(lessonId)
      // Also load per-lesson progress.
      // Non-fatal: if it fails, the lesson still displays normally.
      val progress = if (result.getOrNull() != null) {
        try {
          // Picks this lesson's entry from the map of all progress. A failed Result becomes an
          // empty map, so the progress ends up null.
          lessonsRepository.getAllProgress().getOrElse { emptyMap() }[lessonId]
        } catch (_: Exception) { null }
      } else null
      withContext(Dispatchers.Main) {
        // On failure the whole state is replaced, so any lesson or progress shown earlier is
        // dropped.
        uiState = if (result.isSuccess) {
          LessonDetailUiState(isLoading = false, lesson = result.getOrNull(), progress = progress)
        } else {
          LessonDetailUiState(isLoading = false, error = result.exceptionOrNull()?.message ?: "Failed to load lesson")
        }
      }
    }
  }

  // Records a mode attempt and refreshes the per-lesson progress in the UI state.
  fun saveProgress(
    correct: Int,
    total: Int,
    mode: String = "test",
    completedPhrases: List<Int>? = null,
    perfectRun: Boolean = false
  ) {
    viewModelScope.launch(Dispatchers.IO) {
      try {
        // For example, listOf(1, 3) becomes "[1,3]" and an empty list becomes "[]". A null list
        // stays null.
        val completedPhrasesStr = completedPhrases?.joinToString(",", prefix = "[", postfix = "]")
        // If the save throws, the coroutine ends without touching uiState.
        lessonsRepository.saveProgress(
          LessonProgressUpdate(
            lessonId = currentLessonId,
            mode = mode,
            correct = correct,
            total = total,
            completedPhrases = completedPhrasesStr,
            perfectRun = perfectRun
          )
        )
      } catch (_: Exception) { return@launch }
      // A failed refresh keeps the progress shown so far.
      val refreshed = try {
        // A failed result or a missing entry for this lesson keeps the current progress.
        lessonsRepository.getAllProgress().getOrNull()?.get(currentLessonId) ?: uiState.progress
      } catch (_: Exception) { uiState.progress }
      try {
        withContext(Dispatchers.Main) { uiState = uiState.copy(progress = refreshed) }
      } catch (_: Exception) {}
    }
  }

  /**
   * Saves progress and waits for the result to be reflected in UI state.
   */
  suspend fun saveProgressSync(
    correct: Int,
    total: Int,
    mode: String = "test",
    completedPhrases: List<Int>? = null,
    perfectRun: Boolean = false
  ) {
    // Same steps as saveProgress, but it runs in the caller's coroutine. It returns only after
    // uiState is updated or the save has failed.
    withContext(Dispatchers.IO) {
      try {
        val completedPhrasesStr = completedPhrases?.joinToString(",", prefix = "[", postfix = "]")
        lessonsRepository.saveProgress(
          LessonProgressUpdate(
            lessonId = currentLessonId,
            mode = mode,
            correct = correct,
            total = total,
            completedPhrases = completedPhrasesStr,
            perfectRun = perfectRun
          )
        )
      } catch (_: Exception) { return@withContext }
      val refreshed = try {
        lessonsRepository.getAllProgress().getOrNull()?.get(currentLessonId) ?: uiState.progress
      } catch (_: Exception) { uiState.progress }
      try {
        withContext(Dispatchers.Main) { uiState = uiState.copy(progress = refreshed) }
      } catch (_: Exception) {}
    }
  }

  fun loadQuiz() {
    if (currentLessonId.isEmpty()) return
    // Clears the previous quiz, result and answers before fetching, so stale answers can't be
    // submitted against the new quiz.
    uiState = uiState.copy(quizLoading = true, quiz = null, quizResult = null, selectedAnswers = emptyMap())
    viewModelScope.launch(Dispatchers.IO) {
      val result = lessonsRepository.getQuiz(currentLessonId)
      withContext(Dispatchers.Main) {
        uiState = if (result.isSuccess) {
          uiState.copy(quizLoading = false, quiz = result.getOrNull())
        } else {
          // On failure the quiz stays null and only the error is set.
          uiState.copy(quizLoading = false, error = result.exceptionOrNull()?.message)
        }
      }
    }
  }

  fun selectAnswer(phraseIndex: Int, answer: String) {
    // Choosing the same phraseIndex again replaces the earlier answer.
    uiState = uiState.copy(selectedAnswers = uiState.selectedAnswers + (phraseIndex to answer))
  }

  fun submitQuiz() {
    if (currentLessonId.isEmpty()) return
    // Only phrases that have an answer are sent, in the map's iteration order.
    val answers = uiState.selectedAnswers.map { (idx, ans) -> QuizAnswer(idx, ans) }
    viewModelScope.launch(Dispatchers.IO) {
      val result = lessonsRepository.submitQuiz(currentLessonId, answers)
      if (result.isSuccess) {
        // A failed XP award is ignored, so the quiz result is still shown.
        try { ServiceLocator.coreRepository.awardXp("lesson") } catch (_: Exception) {}
      }
      withContext(Dispatchers.Main) {
        uiState = if (result.isSuccess) {
          uiState.copy(quizResult = result.getOrNull())
        } else {
          uiState.copy(error = result.exceptionOrNull()?.message)
        }
      }
    }
  }
}
