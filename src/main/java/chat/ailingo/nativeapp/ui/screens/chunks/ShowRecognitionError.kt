/*
 * Sets the speak feedback to a retry prompt and shows the error, cut to its first 40 characters.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

private fun ChunksViewModel.showRecognitionError(err: String) {
    // copy keeps every other uiState field as it was.
    uiState = uiState.copy(
        speakStatus = "🔄 Try again",
        speakResult = "❌ ${err.take(40)}"
    )
}
