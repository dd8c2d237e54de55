/*
 * Marks text-to-speech failure by writing a failure message into shared Compose state.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableState

internal suspend fun showTtsFailed(testMeStatus: MutableState<String>) {
    // Replaces any earlier status text, so composables that read it recompose.
    testMeStatus.value = "❌ TTS failed"
}
