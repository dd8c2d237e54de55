/*
 * Clears the shared loading flag by setting the state to false.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableState

internal fun resetPlayButtonLoading(isLoading: MutableState<Boolean>) {
    isLoading.value = false
}
