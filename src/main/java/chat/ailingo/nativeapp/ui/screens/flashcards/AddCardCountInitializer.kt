/*
 * Supplies a fresh integer state holder that starts at 5, for use as a remembered initializer.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object AddCardCountInitializer : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(5)
}
