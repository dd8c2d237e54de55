/*
 * Clears a Compose loading flag on the main dispatcher, so background coroutines can end the
 * loading state.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun stopLoadingOnMain(loading: MutableState<Boolean>) {
    withContext(Dispatchers.Main) {
        loading.value = false
    }
}
