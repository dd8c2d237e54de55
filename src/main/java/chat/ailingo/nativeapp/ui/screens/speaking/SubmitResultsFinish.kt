/*
 * Marks the results as submitted in uiState without storing any response.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

internal suspend fun SpeakTestViewModel.applySubmitFinish() {
    uiState = uiState.copy(submitted = true)
}
