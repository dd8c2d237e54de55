/*
 * Stores a non-null submit response together with the submitted flag; a null body changes nothing.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import chat.ailingo.nativeapp.data.model.SpeakTestSubmitResponse

internal suspend fun SpeakTestViewModel.applySubmitSuccess(body: SpeakTestSubmitResponse?) {
    if (body != null) {
        uiState = uiState.copy(submitted = true, submitResult = body)
    }
}
