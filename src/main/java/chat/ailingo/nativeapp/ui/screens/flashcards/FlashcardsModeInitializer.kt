/*
 * Supplies the mode state starting at "flip", one of the mode strings that the Switch classes set.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object FlashcardsModeInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("flip")
}
