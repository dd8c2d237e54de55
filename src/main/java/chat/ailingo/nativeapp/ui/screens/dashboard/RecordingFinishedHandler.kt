/*
 * Handles the base64 audio passed in when a recording ends. It first updates the shared Compose
 * states to stop recording and show a pending status, then scores the audio on the IO dispatcher
 * and writes the result back on the main thread. The class is itself a (String) -> Unit, so it can
 * be passed wherever a callback taking the encoded audio is expected.
 */
package chat.ailingo.nativeapp.ui.screens.dashboard

import android.media.ToneGenerator
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.SpeakingChallenge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Callback for a finished recording in DashboardScreen.
 *
 * Stops the recording state, shows the analysis status and sends the audio off for scoring.
 */
internal class RecordingFinishedHandler(
    private val isRecording: MutableState<Boolean>,
    private val speakStatus: MutableState<String>,
    private val challenge: SpeakingChallenge,
    private val toneGen: ToneGenerator,
    private val speakFeedback: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(base64: String) {
        isRecording.value = false
        speakStatus.value = "⏳ Analyzing..."
        // A new scope is created on every call and not stored, so each recording's request runs on
        // its own.
        val scope = MainScope()
        scope.launch(Dispatchers.IO) {
            try {
                val repo = ServiceLocator.lessonsRepository
                // A missing phrase or pinyin is sent as an empty string instead of null.
                val phrase = challenge.phraseCn ?: ""
                val pinyin = challenge.phrasePinyin ?: ""
                // getOrNull turns a failed Result into null, which shows the retry message. Only
                // thrown exceptions reach the catch block.
                val result = repo.practicePronunciation(base64, phrase, pinyin).getOrNull()
                withContext(Dispatchers.Main) {
                    // A score of 59.9 gives the retry message and 60 gives success. toInt
                    // truncates, so 87.6 is shown as 87%.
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
                    // The message is cut to 40 characters. A null message appears as the text
                    // "null".
                    speakFeedback.value = "Error: ${e.message?.take(40)}"
                    speakStatus.value = ""
                }
            }
        }
    }
}
