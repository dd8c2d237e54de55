/*
 * Loads the HSK word list for a chosen level and version, marks which words the user already has
 * as flashcards, and lets each word be added or removed as a flashcard. All screen data sits in
 * one Compose-observed HskState that is replaced by copy, never mutated in place. Network calls
 * run on Dispatchers.IO, and every write back to state switches to Main first. setVersion reloads
 * the current level, and loadLevel cancels any earlier load before it starts. toggleFlashcard
 * holds the word in togglingWord while its request runs and clears it on every outcome.
 */
package chat.ailingo.nativeapp.ui.screens.hsk

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.model.FlashcardCreate
import chat.ailingo.nativeapp.data.model.HskWord
import chat.ailingo.nativeapp.data.repository.CoreRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HskViewModel(private val coreRepository: CoreRepository) : ViewModel() {

    /**
     * Only this class replaces the state; the UI recomposes on each new copy.
     */
    var state by mutableStateOf(HskState())
        private set
    /**
     * Tracks only the level load; toggle coroutines are not kept, so they are not cancelled.
     */
    private var loadJob: Job? = null

    fun setVersion(version: Int) {
        state = state.copy(hskVersion = version)
        // The version is copied in first, so the reload reads the new version from state.
        loadLevel(state.selectedLevel)
    }

    fun loadLevel(level: Int) {
        state = state.copy(selectedLevel = level, words = null, loading = true, error = null)
        // The load of a level tapped before is dropped, so its words never land under this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // getOrThrow sends a failed fetch to the catch below, which clears loading and
                // sets error.
                val resp = coreRepository.hskWords(level, state.hskVersion).getOrThrow()

                // Load existing flashcards to know which are already saved
                val flashcards = try {
                    // If the flashcards fetch fails, the words still show, all unmarked.
                    ApiClient.flashcardsApi.getAll().body() ?: emptyList()
                } catch (e: Exception) { emptyList() }

                val fcWords = flashcards.mapNotNull { it.chinese }.toSet()
                // Cards with a null chinese or null id are skipped; if two cards share a chinese,
                // toMap keeps the later one, so [a→1, a→2] gives {a=2}.
                val fcMap = flashcards.mapNotNull { fc -> fc.chinese?.let { it to (fc.id ?: return@mapNotNull null) } }.toMap()

                withContext(Dispatchers.Main) {
                    state = state.copy(
                        words = resp.words ?: emptyList(),
                        levelName = resp.levelName,
                        flashcardWords = fcWords,
                        flashcardMap = fcMap,
                        loading = false,
                    )
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    state = state.copy(loading = false, error = e.message)
                }
            }
        }
    }

    fun toggleFlashcard(word: HskWord) {
        val chinese = word.word
        state = state.copy(togglingWord = chinese)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                if (state.flashcardWords.contains(chinese)) {
                    // Delete flashcard
                    val id = state.flashcardMap[chinese]
                    // With no id in the map, no delete call is made, but the word is still
                    // unmarked below.
                    if (id != null) ApiClient.flashcardsApi.delete(id)
                    withContext(Dispatchers.Main) {
                        state = state.copy(
                            togglingWord = null,
                            flashcardWords = state.flashcardWords - chinese,
                            flashcardMap = state.flashcardMap - chinese,
                        )
                    }
                } else {
                    // Create flashcard
                    val req = FlashcardCreate(
                        chinese = chinese,
                        pinyin = word.pinyin,
                        english = word.definition,
                        category = "HSK ${word.hskLevel}",
                    )
                    val resp = ApiClient.flashcardsApi.create(req)
                    val created = resp.body()
                    withContext(Dispatchers.Main) {
                        // The word is marked only on a 2xx response with a body; otherwise just
                        // togglingWord is cleared.
                        state = if (resp.isSuccessful && created != null) state.copy(
                            togglingWord = null,
                            flashcardWords = state.flashcardWords + chinese,
                            flashcardMap = state.flashcardMap + (chinese to (created.id ?: "")),
                        ) else state.copy(togglingWord = null)
                    }
                }
            } catch (e: Exception) {
                // Any exception leaves both sets unchanged and only ends the toggling mark.
                withContext(Dispatchers.Main) {
                    state = state.copy(togglingWord = null)
                }
            }
        }
    }
}
