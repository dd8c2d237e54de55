/*
 * Receives RMS levels and stores one in currentRms only when more than 250 ms have passed since
 * the last stored value, recording that time in lastRmsTime; skipped levels are dropped.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState

// Throttles RMS level updates to at most one every 250 ms.
class PlayAndRecordRmsListener(
    private val lastRmsTime: MutableLongState,
    private val currentRms: MutableFloatState
) : (Float) -> Unit {
    override fun invoke(rms: Float) {
        val now = System.currentTimeMillis()
        val lastTime = lastRmsTime.longValue
        // Strictly greater, so an update exactly 250 ms after the last one is skipped.
        if (now - lastTime > 250) {
            currentRms.floatValue = rms
            lastRmsTime.longValue = now
        }
    }
}
