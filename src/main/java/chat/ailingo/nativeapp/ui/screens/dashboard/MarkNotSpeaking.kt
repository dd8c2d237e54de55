package chat.ailingo.nativeapp.ui.screens.dashboard

import androidx.compose.runtime.MutableState

/**
 * Mark that audio playback has stopped.
 */
suspend fun markNotSpeaking(
    isSpeaking: MutableState<Boolean>,
) {
    // Writes the state directly on the caller's thread; nothing here actually suspends.
    isSpeaking.value = false
}
