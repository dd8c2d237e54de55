/*
 * Builds a reusable callback that hides the picker when invoked.
 */
package chat.ailingo.nativeapp.ui.screens.writing

import androidx.compose.runtime.MutableState

private fun dismissPicker(
    showPicker: MutableState<Boolean>,
): () -> Unit {
    return {
        showPicker.value = false
    }
}
