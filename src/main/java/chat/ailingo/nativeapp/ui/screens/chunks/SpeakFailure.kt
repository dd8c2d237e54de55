/*
 * Shows a failed speak attempt's exception message and offers a retry.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

internal fun speakFailure(viewModel: ChunksViewModel, e: Exception) {
    viewModel.uiState = viewModel.uiState.copy(speakResult = "❌ ${e.message}", speakStatus = "🔄 Try again")
}
