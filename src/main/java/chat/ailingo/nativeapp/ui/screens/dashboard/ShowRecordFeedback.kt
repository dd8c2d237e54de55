/*
 * Turns a pronunciation response into an accept or reject tone and a feedback line, then clears
 * the status. Unlike recordAndCheck, it stays on the caller's dispatcher.
 */
package chat.ailingo.nativeapp.ui.screens.dashboard

import android.media.ToneGenerator
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.model.PronunciationResponse

/**
 * Show feedback after shadowing recording attempt.
 */
suspend fun showRecordFeedback(
    data: PronunciationResponse?,
    toneGen: ToneGenerator,
    speakFeedback: MutableState<String>,
    speakStatus: MutableState<String>,
) {
    // Null data and scores below 60 both lead to a retry. A score of 85.9 shows 85% because toInt
    // truncates.
    if (data != null && data.similarityScore >= 60f) {
        toneGen.startTone(ToneGenerator.TONE_PROP_ACK)
        speakFeedback.value = "✅ Nailed it! (${data.similarityScore.toInt()}%)"
    } else {
        toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
        val said = data?.studentSaid ?: "?"
        speakFeedback.value = "🔄 Try again — you said: $said"
    }
    speakStatus.value = ""
}
