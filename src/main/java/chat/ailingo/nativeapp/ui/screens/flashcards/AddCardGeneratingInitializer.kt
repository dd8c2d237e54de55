/*
 * Supplies a fresh boolean state holder that starts as false, for use as a remembered initializer.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object AddCardGeneratingInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
