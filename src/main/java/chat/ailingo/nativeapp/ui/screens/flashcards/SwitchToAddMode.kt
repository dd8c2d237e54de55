/*
 * Action that sets the screen mode string to "add", without loading any data.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableState

internal class SwitchToAddMode(
    private val mode: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        mode.value = "add"
    }
}
