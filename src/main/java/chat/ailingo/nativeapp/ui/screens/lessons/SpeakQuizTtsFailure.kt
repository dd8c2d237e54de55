/*
 * Shows a TTS failure, trimmed to 30 error characters, and clears the recording flag.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableState

internal suspend fun speakQuizTtsFailure(
    err: String,
    status: MutableState<String>,
    isRecording: MutableState<Boolean>
) {
    status.value = "❌ TTS failed: ${err.take(30)}"
    isRecording.value = false
}
