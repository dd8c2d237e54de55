/*
 * Holds one immutable snapshot of the flashcards screen: deck counts, cards, quiz questions and an
 * optional error.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import chat.ailingo.nativeapp.data.model.FlashcardQuizQuestion
import chat.ailingo.nativeapp.data.model.FlashcardResponse

data class FlashcardsUiState(
    val isLoading: Boolean = true,
    val total: Int = 0,
    val reviewed: Int = 0,
    val due: Int = 0,
    val deck: List<FlashcardResponse> = emptyList(),
    val quizLoading: Boolean = false,
    val quizQuestions: List<FlashcardQuizQuestion> = emptyList(),
    val error: String? = null,
)
