/*
 * Loads lessons and learner progress from the repository on an IO coroutine, then publishes them
 * as one Compose state value on the main thread. load replaces the whole state and handles a
 * lesson failure and a progress failure separately, so one can be shown while the other reports an
 * error. refreshProgress fetches only progress and merges it into the current state, keeping the
 * lessons already held.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.data.model.LessonProgress
import chat.ailingo.nativeapp.data.repository.LessonsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LessonsListViewModel(private val lessonsRepository: LessonsRepository) : ViewModel() {

    /**
     * Written only inside withContext(Dispatchers.Main), so Compose reads it on the thread that
     * writes it.
     */
    var uiState by mutableStateOf(LessonsListUiState())
        private set

    /** Last fused lesson ID. */
    var lastFusedId: String = ""

    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            val lessonsResult = lessonsRepository.getLessons()
            // A failed lesson fetch does not stop the progress fetch; the list is empty and the
            // failure's message becomes error.
            val lessons = lessonsResult.getOrElse { emptyList() }

            var progress = emptyMap<String, LessonProgress>()
            var progressErr: String? = null

            // The try also catches exceptions thrown by getAllProgress itself, so both a failed
            // Result and a thrown exception end in progressErr.
            try {
                val progressResult = lessonsRepository.getAllProgress()
                if (progressResult.isFailure) {
                    Log.e("LessonsDebug", "load progress FAIL", progressResult.exceptionOrNull())
                    // A failure with no message falls back to "Unknown error", while the catch
                    // branch passes e.message as it is.
                    progressErr = progressResult.exceptionOrNull()?.message ?: "Unknown error"
                } else {
                    progress = progressResult.getOrThrow()
                    Log.d("LessonsDebug", "load progress OK: ${progress.size} entries")
                }
            } catch (e: Exception) {
                Log.e("LessonsDebug", "load progress EXC", e)
                progressErr = e.message
            }

            // isLoading becomes false in every outcome, success or failure.
            withContext(Dispatchers.Main) {
                uiState = LessonsListUiState(
                    isLoading = false,
                    lessons = lessons,
                    progress = progress,
                    error = lessonsResult.exceptionOrNull()?.message,
                    progressError = progressErr,
                )
            }
        }
    }

    fun refreshProgress() {
        viewModelScope.launch(Dispatchers.IO) {
            // Stays null on failure, so the progress already shown is kept.
            var progress: Map<String, LessonProgress>? = null
            var err: String? = null

            // On success err stays null, so the copy clears any earlier progressError.
            try {
                val result = lessonsRepository.getAllProgress()
                if (result.isFailure) {
                    Log.e("LessonsDebug", "refresh progress FAIL", result.exceptionOrNull())
                    err = result.exceptionOrNull()?.message ?: "Unknown error"
                } else {
                    progress = result.getOrThrow()
                    Log.d("LessonsDebug", "refresh progress OK: ${progress?.size} entries")
                }
            } catch (e: Exception) {
                Log.e("LessonsDebug", "refresh progress EXC", e)
                err = e.message
            }

            withContext(Dispatchers.Main) {
                // copy keeps lessons and error; on failure progress is the one held before.
                uiState = uiState.copy(progress = progress ?: uiState.progress, progressError = err)
            }
        }
    }
}
