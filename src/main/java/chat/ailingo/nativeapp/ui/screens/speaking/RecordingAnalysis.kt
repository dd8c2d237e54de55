/*
 * Scores one recorded answer for the speaking test and writes the outcome into uiState. The base64
 * audio is always sent to practicePronunciation first, but its score only decides the en2cn
 * direction. There, 60 or more plays an ack tone, bumps correctCount and advances after 1.5 s,
 * while a miss plays a nack tone, stores the errors and may launch an auto-retry job. Other
 * directions transcribe the audio as English and hand the verdict to applyPronunciationResult. Any
 * exception sets an error status.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import android.content.Context
import android.media.ToneGenerator
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.SpeakTestWord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun SpeakTestViewModel.analyzeRecording(b64: String, item: SpeakTestWord, enText: String, ctx: Context) {
    // isRecNow is cleared here and again in the catch, so the recording flag is off however the
    // call ends.
    uiState = uiState.copy(status = "⏳ Analyzing...", isRecNow = false)
    try {
        val wrappedResult = ServiceLocator.lessonsRepository.practicePronunciation(
            audio = b64,
            targetChinese = item.chinese,
            targetPinyin = item.pinyin,
            fastMode = uiState.fastMode,
        )

        // A failed result yields null, which the en2cn branch treats like a low score.
        val res = wrappedResult.getOrNull()

        withContext(Dispatchers.Main) {
            val isEn2Cn = uiState.direction == "en2cn"

            if (isEn2Cn) {
                // The threshold is inclusive: 60.0 passes, 59.9 fails.
                if (res != null && res.similarityScore >= 60f) {
                    toneGen.startTone(ToneGenerator.TONE_PROP_ACK)
                    uiState = uiState.copy(
                        correctCount = uiState.correctCount + 1,
                        status = "✅ Nailed it!",
                        lastResult = SpeakTestResultData(
                            passed = true,
                            studentSaid = res.studentSaid ?: "",
                            feedback = res.feedback ?: "",
                        )
                    )
                    // This suspends the coroutine, so the success message stays visible for the
                    // full 1.5 s before advanceOrStop runs.
                    delay(1500)
                    advanceOrStop()
                } else {
                    toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
                    // Null entries are dropped; with no response both lists are empty.
                    val toneEr = res?.toneErrors?.filterNotNull() ?: emptyList()
                    val soundEr = res?.soundErrors?.filterNotNull() ?: emptyList()
                    // With no response, studentSaid shows "?" and feedback falls back to the
                    // expected English text.
                    uiState = uiState.copy(
                        wrongCount = uiState.wrongCount + 1,
                        status = "🔄 Try again",
                        lastResult = SpeakTestResultData(
                            passed = false,
                            studentSaid = res?.studentSaid ?: "?",
                            feedback = res?.feedback ?: enText,
                            toneErrors = toneEr,
                            soundErrors = soundEr,
                            tip = res?.tip ?: "",
                        )
                    )

                    // In fast mode a failed attempt is retried automatically, up to 8 times in a row
                    if (uiState.fastMode && consecutiveRetries < 8) {
                        // The retry is launched in viewModelScope so it outlives this call, and
                        // its job is kept in autoRetryJob.
                        consecutiveRetries++
                        autoRetryJob = viewModelScope.launch {
                            runAutoRetry(ctx)
                        }
                    }
                }
            } else {
                // Other direction: transcribe the English answer and compare it with the expected text
                val transWrapped = ServiceLocator.conversationRepository.transcribe(audio = b64, language = "en")
                // A failed transcription is treated as saying nothing.
                val trans = transWrapped.getOrNull()?.text ?: ""

                // The punctuation is removed anywhere in the text: "It is seven." becomes "It is
                // seven".
                val cleanSaid = trans.trim().replace(Regex("[.!?,;:]"), "")

                val cleanExp = enText.trim()
                val isNumberItem = item.number != null

                // Number items compare against digits, so number 7 expects "7".
                val expectedStr = if (isNumberItem) item.number.toString() else cleanExp

                val finalSaid = if (isNumberItem) {
                    // If wordsToNumber returns null, the cleaned text is kept, so a spoken "7"
                    // still compares directly.
                    wordsToNumber(cleanSaid) ?: cleanSaid
                } else {
                    cleanSaid
                }

                // Case-insensitive, and a containing answer also passes as a whole word: "it is
                // seven" matches "seven", "seventeen" does not.
                val match = finalSaid.equals(expectedStr, ignoreCase = true) || containsWord(finalSaid, expectedStr)

                withContext(Dispatchers.Main) {
                    applyPronunciationResult(match, finalSaid, expectedStr, ctx)
                }
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            uiState = uiState.copy(status = "❌ Error", isRecNow = false)
        }
    }
}
