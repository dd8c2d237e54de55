/*
 * Copies microphone level readings into shared Compose state and drops readings that arrive too
 * soon after the last accepted one.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState

internal class SpeakQuizRmsListener(
    private val lastRmsTime: MutableLongState,
    private val currentRms: MutableFloatState,
) : (Float) -> Unit {
    override fun invoke(rms: Float) {
        val now = System.currentTimeMillis()
        // Throttle level updates to at most one every 250 ms.
        if (now - lastRmsTime.longValue > 250) {
            currentRms.floatValue = rms
            // The timestamp moves only on accepted readings, so with the last at 1000 a reading at
            // 1200 is dropped and one at 1251 is kept.
            lastRmsTime.longValue = now
        }
    }
}
