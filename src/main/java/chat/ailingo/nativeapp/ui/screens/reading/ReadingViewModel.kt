/*
 * Drives the reading screen by holding one ReadingUiState in Compose state and replacing it with
 * copies as events arrive. load fetches stories from CoreRepository on the IO dispatcher and
 * stores either the list or an error message. The setters only change form and filter fields.
 * generateStory asks the repository for a story at the chosen level and topic, saves it, then
 * calls load so the new story shows in the list.
 */
package chat.ailingo.nativeapp.ui.screens.reading

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.data.repository.CoreRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReadingViewModel(private val coreRepository: CoreRepository) : ViewModel() {

    var uiState by mutableStateOf(ReadingUiState())
        private set

    fun load() {
        // Clearing error first keeps an old failure from showing while a retry loads.
        uiState = uiState.copy(isLoading = true, error = null)
        viewModelScope.launch(Dispatchers.IO) {
            val result = coreRepository.getStories()
            // The copy is taken from uiState as it is when the fetch ends, so filter or form edits
            // made during the fetch are kept.
            uiState = result.fold(
                onSuccess = {
                    uiState.copy(isLoading = false, stories = it, error = null)
                },
                onFailure = {
                    uiState.copy(isLoading = false, error = it.message ?: "Failed to load stories")
                }
            )
        }
    }

    fun setGenLevel(level: String) {
        // Picking a level also closes the level menu.
        uiState = uiState.copy(genLevel = level, showLevelMenu = false)
    }

    fun setGenTopic(topic: String) {
        uiState = uiState.copy(genTopic = topic)
    }

    fun setShowLevelMenu(show: Boolean) {
        uiState = uiState.copy(showLevelMenu = show)
    }

    fun setSelectedLevel(level: String) {
        uiState = uiState.copy(selectedLevel = level)
    }

    fun setFilterStatus(status: String) {
        uiState = uiState.copy(filterStatus = status)
    }

    fun dismissSuggestion() {
        uiState = uiState.copy(readingPattern = uiState.readingPattern.copy(levelSuggestion = null))
    }

    fun generateStory() {
        val topic = uiState.genTopic
        // A blank topic starts no request and leaves state unchanged.
        if (topic.isBlank()) return

        uiState = uiState.copy(genLoading = true, genResult = "Generating...")
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val story = coreRepository.generateStory(uiState.genLevel, topic).getOrThrow()
                // A story with a null or blank title counts as a failure, so it is neither saved
                // nor listed.
                if (story.title.isNullOrBlank()) {
                    throw Exception("Failed to generate")
                }
                coreRepository.saveStory(story)

                uiState = uiState.copy(genTopic = "", genLoading = false, genResult = "Story created!")
                // load refetches the stories, so the saved story appears in the list.
                load()
            } catch (e: Exception) {
                // Any exception's message, from getOrThrow, the title check or saveStory, is shown
                // in genResult. The topic is kept for a retry.
                uiState = uiState.copy(genLoading = false, genResult = e.message ?: "Failed")
            }
        }
    }
}
