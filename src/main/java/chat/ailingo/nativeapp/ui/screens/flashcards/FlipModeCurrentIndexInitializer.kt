/*
 * Supplies the flip-mode index state, which starts at 0 so that the deck opens on its first card.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object FlipModeCurrentIndexInitializer : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
