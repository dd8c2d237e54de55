/*
 * Runs the same scoring round-trip as the finished-recording callback, but as a suspend function
 * inside the caller's own coroutine. It does not touch the recording flag or set the pending
 * status; the caller handles those. UI states are written only inside Dispatchers.Main blocks.
 */
package chat.ailingo.nativeapp.ui.screens.dashboard

import android.media.ToneGenerator
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.SpeakingChallenge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Upload the recorded audio to `practicePronunciation`.
 */
internal class SpeechUploadJob(
    private val base64: String,
    private val challenge: SpeakingChallenge,
    private val toneGen: ToneGenerator,
    private val speakFeedback: MutableState<String>,
    private val speakStatus: MutableState<String>,
) {
    suspend fun run() {
        try {
            val repo = ServiceLocator.lessonsRepository
            val phrase = challenge.phraseCn ?: ""
            val pinyin = challenge.phrasePinyin ?: ""
            // There is no dispatcher switch before this call, so it runs on whatever context the
            // caller launched run in. A failed Result becomes null.
            val result = repo.practicePronunciation(base64, phrase, pinyin).getOrNull()
            
            withContext(Dispatchers.Main) {
                // The pass threshold is 60, the same as in the handler. Both outcomes clear the
                // status afterwards.
                if (result != null && result.similarityScore >= 60) {
                    toneGen.startTone(ToneGenerator.TONE_PROP_ACK)
                    speakFeedback.value = "✅ Nailed it! (${result.similarityScore.toInt()}%)"
                } else {
                    toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
                    speakFeedback.value = "🔄 Try again — you said: ${result?.studentSaid ?: "?"}"
                }
                speakStatus.value = ""
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // The error text is cut to its first 40 characters.
                speakFeedback.value = "Error: ${e.message?.take(40)}"
                speakStatus.value = ""
            }
        }
    }
}
