/*
 * Checks spoken text against a challenge's Chinese phrase and pinyin through the lessons
 * repository. It then switches to the main thread to play an accept or reject tone and write
 * feedback. Every outcome, including an exception, clears the status.
 */
package chat.ailingo.nativeapp.ui.screens.dashboard

import android.media.ToneGenerator
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.SpeakingChallenge
import kotlin.text.take
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Send the text for a pronunciation check against the challenge phrase, show feedback.
 */
suspend fun recordAndCheck(
    text: String,
    challenge: SpeakingChallenge,
    toneGen: ToneGenerator,
    speakFeedback: MutableState<String>,
    speakStatus: MutableState<String>,
) {
    try {
        val lessonsRepository = ServiceLocator.lessonsRepository
        // A failed result becomes null through getOrNull, so it takes the retry branch below.
        val data = lessonsRepository.practicePronunciation(
            "",
            text = text.trim(),
            targetChinese = challenge.phraseCn ?: "",
            targetPinyin = challenge.phrasePinyin ?: "",
        ).getOrNull()
        withContext(Dispatchers.Main) {
            // The pass mark is 60. A score of 72.6 shows "Nailed it! (72%)" because toInt
            // truncates, while 59.9 asks for a retry.
            if (data != null && data.similarityScore >= 60f) {
                toneGen.startTone(ToneGenerator.TONE_PROP_ACK)
                speakFeedback.value = "✅ Nailed it! (${data.similarityScore.toInt()}%)"
            } else {
                toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
                // Without a response, this shows up to the first 40 characters of the untrimmed
                // input.
                val said = data?.studentSaid ?: text.take(40)
                speakFeedback.value = "🔄 Try again — you said: $said"
            }
            speakStatus.value = ""
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            speakFeedback.value = "Error: ${e.message?.take(40)}"
            speakStatus.value = ""
        }
    }
}
