package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableState

/**
 * TTS вернул пустое аудио: показываем статус и сбрасываем isRecording.
 */
internal suspend fun playAndRecordEmptyAudio(
    status: MutableState<String>,
    isRecording: MutableState<Boolean>,
) {
    // Shows the error, then clears isRecording; this function does not retry.
    status.value = "❌ TTS returned empty audio"
    isRecording.value = false
}
