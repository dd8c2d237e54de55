package chat.ailingo.nativeapp.ui.screens.chunks

import kotlinx.coroutines.delay

// After a short pause, moves on to the next speak card or clears the bubble once all cards are done.
internal suspend fun speakAdvance(viewModel: ChunksViewModel) {
    delay(2000)
    val next = viewModel.uiState.speakIdx + 1
    // After the last card, speakIdx ends one past the end, e.g. 3 for 3 items.
    if (next >= viewModel.uiState.speakItems.size) {
        viewModel.uiState = viewModel.uiState.copy(speakIdx = next, speakResult = "")
    } else {
        viewModel.uiState = viewModel.uiState.copy(speakIdx = next)
        viewModel.showSpeakCard(viewModel.uiState.speakItems, next, viewModel.speakCurrentId)
    }
}
