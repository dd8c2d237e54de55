/*
 * Drives the flashcards screen through one Compose state object, uiState, which only this class
 * writes. Each public method launches a coroutine in viewModelScope on the IO dispatcher, calls
 * FlashcardsRepository, and switches to the main dispatcher before replacing uiState. Repository
 * failures mostly fall back to empty defaults instead of surfacing errors, so the screen shows
 * zero counts or an empty deck. load rebuilds the whole state, while the other methods copy it and
 * change only their own fields.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.model.FlashcardDeck
import chat.ailingo.nativeapp.data.model.FlashcardQuizResponse
import chat.ailingo.nativeapp.data.model.FlashcardStatsSummary
import chat.ailingo.nativeapp.data.repository.FlashcardsRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlashcardsViewModel(
    private val flashcardsRepository: FlashcardsRepository,
    private val tokenManager: TokenManager
) : ViewModel() {
    /**
     * Replaced as a whole on the main thread so Compose sees each change.
     */
    var uiState by mutableStateOf(FlashcardsUiState())
        private set

    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            // A failed stats call yields a default summary and a failed deck call an empty deck,
            // so load never ends in an error state.
            val stats = flashcardsRepository.getStatsSummary().getOrElse { FlashcardStatsSummary() }
            val deck = flashcardsRepository.getDeck().getOrElse { FlashcardDeck(emptyList(), 0) }
            withContext(Dispatchers.Main) {
                // Built fresh, not copied, so quiz questions and any other field not passed here
                // return to their defaults.
                uiState = FlashcardsUiState(
                    false,
                    stats.total,
                    stats.reviewed,
                    stats.due,
                    deck.deck.shuffled()
                )
            }
        }
    }

    fun loadDeck() {
        viewModelScope.launch(Dispatchers.IO) {
            val deck = flashcardsRepository.getDeck().getOrElse { FlashcardDeck(emptyList(), 0) }
            withContext(Dispatchers.Main) {
                // Only the deck changes, and each call reshuffles, so card order differs between
                // loads.
                uiState = uiState.copy(deck = deck.deck.shuffled())
            }
        }
    }

    fun loadQuiz() {
        // Set synchronously before the coroutine starts; a failed quiz call still clears it and
        // leaves an empty question list.
        uiState = uiState.copy(quizLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val quiz = flashcardsRepository.generateQuiz().getOrElse { FlashcardQuizResponse(emptyList(), 0) }
            withContext(Dispatchers.Main) {
                uiState = uiState.copy(quizLoading = false, quizQuestions = quiz.questions)
            }
        }
    }

    fun reviewCard(cardId: String, score: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            flashcardsRepository.review(cardId, score)
            // The review's result is not checked, and XP failures are swallowed so they cannot
            // block the stats refresh; a score of 5 or more adds the mastered award.
            try { ServiceLocator.coreRepository.awardXp("flashcard") } catch (_: Exception) {}
            if (score >= 5) { try { ServiceLocator.coreRepository.awardXp("flashcard_mastered") } catch (_: Exception) {} }
            // The header counts follow the review.
            flashcardsRepository.getStatsSummary().getOrNull()?.let { stats ->
                withContext(Dispatchers.Main) {
                    uiState = uiState.copy(total = stats.total, reviewed = stats.reviewed, due = stats.due)
                }
            }
        }
    }

    fun bulkGenerate(topic: String, count: Int, onResult: (String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val resp = flashcardsRepository.bulkGenerate(topic, count)
                // Without a generated count the requested one is reported, e.g. count 10 reads
                // "Generated 10 cards".
                val msg = if (resp.isSuccess) "Generated ${resp.getOrNull()?.generated ?: count} cards for '$topic'!"
                          else resp.exceptionOrNull()?.message ?: "Failed to generate"
                withContext(Dispatchers.Main) { onResult(msg) }
                delay(500)
                // load launches its own coroutine, so this one finishes right after the pause.
                load()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onResult("Error: ${e.message}") }
            }
        }
    }
}
