/*
 * Completion callback that stores the received message as the result, then marks generation as no
 * longer running.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import androidx.compose.runtime.MutableState

private class AddCardCompletion(
    private val result: MutableState<String?>,
    private val isGenerating: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(msg: String) {
        result.value = msg
        isGenerating.value = false
    }
}
