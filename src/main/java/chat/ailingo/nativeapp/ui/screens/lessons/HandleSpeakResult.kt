/*
 * Acts on a pronunciation score using the same streak, mistake flag and skip/retry states as
 * handleSpeakError, so exceptions and low scores build one shared streak. A pass records the
 * phrase, saves progress and pauses. It then hands off to playAndRecord for the first phrase not
 * yet correct, or marks the quiz complete when none remain.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import android.media.MediaPlayer
import android.media.ToneGenerator
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.model.PhraseSchema
import chat.ailingo.nativeapp.data.model.PronunciationResponse
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Scores a spoken phrase: on success marks it correct and moves on to the next
 * unanswered phrase (or completes the quiz); on failure offers a retry or, after
 * three misses in a row, the skip dialog.
 */
@Suppress("LongParameterList")
internal suspend fun handleSpeakResult(
    data: PronunciationResponse?, idx: Int, toneGen: ToneGenerator,
    viewModel: LessonDetailViewModel, phrases: List<PhraseSchema>, phrase: PhraseSchema,
    failStreak: MutableIntState, correctSet: MutableState<MutableSet<Int>>,
    correctTrigger: MutableIntState, feedback: MutableState<String>,
    hadMistake: MutableState<Boolean>, status: MutableState<String>,
    recordingManager: RecordingManager, scope: CoroutineScope,
    playJob: MutableState<Job?>, activePlayer: MutableState<MediaPlayer?>,
    isRecording: MutableState<Boolean>, lastDetail: MutableState<PronunciationResponse?>,
    context: Context, onDeviceStt: OnDeviceSpeechRecognizer,
    complete: MutableState<Boolean>, wrongTrigger: MutableIntState,
    pendingSkipIdx: MutableIntState, showSkipDialog: MutableState<Boolean>,
    showRetry: MutableState<Boolean>, sttProvider: MutableState<String>,
    lastRmsTime: MutableLongState, currentRms: MutableFloatState
) {
    // A score of exactly 60 passes and 59.9 fails. A null response always counts as a miss.
    if (data != null && data.similarityScore >= 60f) {
        // The streak is reset here, so only misses in a row count toward the skip dialog.
        failStreak.intValue = 0
        // The set is changed in place and the state still holds the same object, so the counter
        // below is raised to mark the change.
        correctSet.value.add(idx)
        correctTrigger.intValue++
        toneGen.startTone(ToneGenerator.TONE_PROP_ACK)
        feedback.value = "✅ ${data.studentSaid ?: "Good!"} (${data.similarityScore.toInt()}%)"
        // The call passes the correct count and the phrase total, for example 3 and 5. The last
        // argument is true only if hadMistake has not been set by any earlier miss.
        viewModel.saveProgress(
            correctSet.value.size, phrases.size, "test",
            correctSet.value.toList(), !hadMistake.value
        )
        // The pause keeps the success tone and message on screen before the next phrase starts.
        delay(1200L)
    } else {
        failStreak.intValue++
        hadMistake.value = true
        wrongTrigger.intValue++
        lastDetail.value = data
        toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
        // With a null response this reads "❌ ? — pinyin (0%)". A score of 45.7 is shown as 45,
        // because toInt truncates.
        feedback.value = "❌ ${data?.studentSaid ?: "?"} — ${phrase.pinyin} (${data?.similarityScore?.toInt() ?: 0}%)"
        if (failStreak.intValue >= 3) {
            pendingSkipIdx.intValue = idx
            // Returning here keeps the quiz on this phrase until the user skips it.
            showSkipDialog.value = true; showRetry.value = false; return
        }
        showRetry.value = true; return
    }
    feedback.value = ""; status.value = ""
    // The search starts from index 0, not idx+1. For example, with {0, 2} correct out of 4
    // phrases, the next phrase is 1.
    val next = phrases.indices.firstOrNull { it !in correctSet.value }
    if (next != null) {
        playAndRecord(
            phrases, recordingManager, scope, playJob, activePlayer, isRecording,
            lastDetail, status, context, onDeviceStt, sttProvider, toneGen, viewModel,
            failStreak, correctSet, correctTrigger, feedback, hadMistake, complete,
            wrongTrigger, pendingSkipIdx, showSkipDialog, showRetry,
            lastRmsTime, currentRms, next
        )
    } else { complete.value = true }
}
