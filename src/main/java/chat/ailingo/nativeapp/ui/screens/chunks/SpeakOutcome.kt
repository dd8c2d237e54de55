/*
 * Applies a graded speak attempt to the UI state: a pass counts as correct, awards XP and advances
 * after a pause; a fail counts as wrong.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.data.model.PronunciationResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun speakOutcome(viewModel: ChunksViewModel, passed: Boolean, data: PronunciationResponse?) {
    if (passed) {
        viewModel.uiState = viewModel.uiState.copy(speakCorrect = viewModel.uiState.speakCorrect + 1, speakResult = "✅ Correct!", speakStatus = "✅ Nailed it!")
        // The XP award runs in its own IO coroutine, so the advance below never waits for it.
        viewModel.viewModelScope.launch(Dispatchers.IO) { speakAwardXp() }
        viewModel.viewModelScope.launch { speakAdvance(viewModel) }
    } else {
        // A null response still yields a message, falling back to "Not quite" and "?".
        viewModel.uiState = viewModel.uiState.copy(speakWrong = viewModel.uiState.speakWrong + 1, speakResult = "❌ ${data?.feedback ?: "Not quite"} — You said: ${data?.studentSaid ?: "?"}", speakStatus = "🔄 Try again")
    }
}
