package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableState

/** Shows a failed speak-quiz attempt in the status line and stops the recording state. */
internal suspend fun speakQuizOverlayPlayAndRecordError(
    e: Exception,
    status: MutableState<String>,
    isRecording: MutableState<Boolean>,
) {
    // A null message is interpolated as the text "null"; longer messages are cut to 30 characters.
    status.value = "❌ Error: ${e.message?.take(30)}"
    isRecording.value = false
}
