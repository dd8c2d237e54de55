/*
 * Sends an attempt's recognized text to the lessons repository for pronunciation scoring and
 * updates the speak-test UI state from the reply. A similarity score of at least 60 counts as a
 * pass: it plays an acknowledge tone, counts it correct and advances after 1.5 s. A lower score or
 * a failed result plays a reject tone, counts it wrong and shows server feedback or the English
 * text. In fast mode a miss also schedules a retry of the current item. recognitionFallback is the
 * internal entry point to the private extension.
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

/** Server analysis pass */
private suspend fun SpeakTestViewModel.analyzeAttempt(
    item: SpeakTestWord,
    studentSaid: String,
    enText: String,
    context: Context,
) {
    // Recording is marked off before the network call, so the UI shows the analysis state rather
    // than a live recording while waiting.
    uiState = uiState.copy(status = "⏳ Analyzing...", isRecNow = false)

    try {
        // The audio argument is left empty, so only the transcript in studentSaid carries the
        // attempt.
        val result = ServiceLocator.lessonsRepository.practicePronunciation(
            audio = "",
            targetChinese = item.chinese,
            targetPinyin = item.pinyin,
            fastMode = uiState.fastMode,
            text = studentSaid,
        )
        // A failed Result becomes null here and goes to the miss branch below, not to the catch
        // block.
        val data = result.getOrNull()

        withContext(Dispatchers.Main) {
            // For example, a score of 60.0 passes, while 59.9 or a null reply counts as a miss.
            if (data != null && data.similarityScore >= 60f) {
                toneGen.startTone(ToneGenerator.TONE_PROP_ACK)
                uiState = uiState.copy(
                    correctCount = uiState.correctCount + 1,
                    status = "✅ Nailed it!",
                    lastResult = SpeakTestResultData(
                        passed = true,
                        studentSaid = data.studentSaid ?: "",
                        feedback = data.feedback ?: "",
                    ),
                )
                // This delay keeps the pass result on screen for 1.5 s before moving to the next
                // item.
                delay(1500L)
                advanceOrStop()
            } else {
                toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
                // On a miss, null reply fields fall back: "?" for what was said, enText for
                // feedback, and empty lists for tone and sound errors.
                uiState = uiState.copy(
                    wrongCount = uiState.wrongCount + 1,
                    status = "🔄 Try again",
                    lastResult = SpeakTestResultData(
                        passed = false,
                        studentSaid = data?.studentSaid ?: "?",
                        feedback = data?.feedback ?: enText,
                        toneErrors = data?.toneErrors?.filterNotNull() ?: emptyList(),
                        soundErrors = data?.soundErrors?.filterNotNull() ?: emptyList(),
                        tip = data?.tip ?: "",
                        detail = data,
                    ),
                )

                // Fast mode: auto-retry after 1.5s
                if (uiState.fastMode && consecutiveRetries < 8) {
                    // With the cap of 8, a ninth consecutive fast-mode miss gets no auto-retry;
                    // this function only ever increments the counter.
                    consecutiveRetries++
                    autoRetryJob = viewModelScope.launch {
                        delay(1500L)
                        // Restarts the same item, not the next one.
                        startCurrentItem(context)
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Any exception leaves the counters and lastResult unchanged and plays no tone.
        withContext(Dispatchers.Main) {
            uiState = uiState.copy(status = "❌ Error", isRecNow = false)
        }
    }
}

/** On-device text that is not a number: checked by the server's analysis pass. */
internal suspend fun recognitionFallback(
    viewModel: SpeakTestViewModel,
    item: SpeakTestWord,
    studentSaid: String,
    enText: String,
    context: Context,
) = viewModel.analyzeAttempt(item, studentSaid, enText, context)
