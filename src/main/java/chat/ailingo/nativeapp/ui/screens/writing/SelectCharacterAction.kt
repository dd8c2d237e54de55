/*
 * Builds a click callback that records the chosen info's char as the selection and closes the
 * picker in one step.
 */
package chat.ailingo.nativeapp.ui.screens.writing

import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.local.CharacterInfo

private fun selectCharacterAction(
    info: CharacterInfo,
    selectedChar: MutableState<String>,
    showPicker: MutableState<Boolean>,
): () -> Unit {
    return {
        selectedChar.value = info.char
        showPicker.value = false
    }
}
