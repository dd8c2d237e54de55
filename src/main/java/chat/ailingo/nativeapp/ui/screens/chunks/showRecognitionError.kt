package chat.ailingo.nativeapp.ui.screens.chunks

private fun ChunksViewModel.showRecognitionError(err: String) {
    uiState = uiState.copy(
        buttonLabel = "🔄 Try again",
        statusText = "❌ ${err.take(40)}"
    )
}
