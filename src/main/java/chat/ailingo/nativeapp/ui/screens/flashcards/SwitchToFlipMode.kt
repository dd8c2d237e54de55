/*
 * Sets the mode to "flip", then asks the view model to reload the deck.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableState

internal class SwitchToFlipMode(
    private val viewModel: FlashcardsViewModel,
    private val mode: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        mode.value = "flip"
        viewModel.loadDeck()
    }
}
