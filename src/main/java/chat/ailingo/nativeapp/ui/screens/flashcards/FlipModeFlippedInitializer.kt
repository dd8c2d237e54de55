/*
 * Supplies the flipped flag state, which starts as false; FlipDragHandler also resets it to false
 * on each swipe.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object FlipModeFlippedInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
