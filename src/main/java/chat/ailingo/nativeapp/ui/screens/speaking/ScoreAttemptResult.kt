package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context
import android.media.ToneGenerator
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun scoreAttemptResult(
    passed: Boolean,
    viewModel: SpeakTestViewModel,
    studentSaid: String,
    expected: String,
    context: Context,
) {
    if (passed) {
        viewModel.toneGen.startTone(ToneGenerator.TONE_PROP_ACK)
        viewModel.uiState = viewModel.uiState.copy(
            correctCount = viewModel.uiState.correctCount + 1,
            lastResult = SpeakTestResultData(
                passed = true,
                studentSaid = studentSaid,
                feedback = "Correct!",
            ),
            status = "✅ Nailed it!",
        )
        // Keeps the success result on screen for 1500 ms before advancing.
        delay(1500)
        viewModel.advanceOrStop()
    } else {
        // Outside fast mode, or after 8 retries, no restart is scheduled here.
        viewModel.toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
        viewModel.uiState = viewModel.uiState.copy(
            wrongCount = viewModel.uiState.wrongCount + 1,
            lastResult = SpeakTestResultData(
                passed = false,
                studentSaid = studentSaid,
                feedback = "Expected: $expected",
            ),
            status = "🔄 Try again",
        )
        // In fast mode, automatically retry the same item a limited number of times
        if (viewModel.uiState.fastMode && viewModel.consecutiveRetries < 8) {
            // The counter is only incremented in this function, never reset.
            viewModel.consecutiveRetries++
            viewModel.autoRetryJob = viewModel.viewModelScope.launch {
                nextItemAfterDelay(viewModel, context)
            }
        }
    }
}
