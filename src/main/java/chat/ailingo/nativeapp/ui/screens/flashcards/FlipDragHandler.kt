/*
 * Handles horizontal drags on the flip card. A drag past -50 moves to the next card, and a drag
 * past +50 moves to the previous one. Both wrap around the deck and show the card unflipped.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class FlipDragHandler(
    private val uiState: FlashcardsUiState,
    private val flipped: MutableState<Boolean>,
    private val currentIndex: MutableIntState
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Float
    ) {
        if (dragAmount < -50f) {
            flipped.value = false // Reset flip state
            currentIndex.intValue = (currentIndex.intValue + 1) % uiState.deck.size
        } else if (dragAmount > 50f) {
            flipped.value = false // Reset flip state
            // Adding deck.size before the modulo keeps the index non-negative: index 0 in a 4-card
            // deck gives (0-1+4)%4 = 3.
            currentIndex.intValue = (currentIndex.intValue - 1 + uiState.deck.size) % uiState.deck.size
        }
    }
}
