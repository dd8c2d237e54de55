/*
 * Supplies a fresh nullable string state that starts at null, so no result is present until one is
 * set.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object AddCardResultInitializer : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
