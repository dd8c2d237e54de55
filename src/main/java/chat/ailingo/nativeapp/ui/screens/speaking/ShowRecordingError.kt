package chat.ailingo.nativeapp.ui.screens.speaking

internal fun showRecordingError(viewModel: SpeakTestViewModel, err: String) {
    // Clears isRecording and keeps every other state field unchanged.
    viewModel.uiState = viewModel.uiState.copy(
        status = "❌ $err",
        isRecNow = false,
    )
}
