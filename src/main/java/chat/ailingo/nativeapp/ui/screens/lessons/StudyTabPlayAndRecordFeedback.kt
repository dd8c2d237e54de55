/*
 * Turns a pronunciation score into updates of the shared Compose states the study tab reads. It
 * then either stops to wait for a retry, or calls playAndRecord with the same state holders to
 * start the next phrase. Progress is saved through the view model before the pause, and complete
 * is set only when every index is in the correct set.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import android.media.MediaPlayer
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
 * Scores a Test Me attempt: a similarity of at least 60 records the phrase, saves progress and moves on to the
 * next unanswered phrase; otherwise the correction is shown and skipping is offered after three failures in a row.
 */
internal suspend fun studyTabPlayAndRecordFeedback(
    data: PronunciationResponse?,
    idx: Int,
    viewModel: LessonDetailViewModel,
    phrases: List<PhraseSchema>,
    phrase: PhraseSchema,
    correctSet: MutableState<MutableSet<Int>>,
    consecutiveFails: MutableIntState,
    skipAvailable: MutableState<Boolean>,
    feedback: MutableState<String>,
    retry: MutableState<Boolean>,
    mistake: MutableState<Boolean>,
    status: MutableState<String>,
    recordingManager: RecordingManager,
    scope: CoroutineScope,
    playJob: MutableState<Job?>,
    activePlayer: MutableState<MediaPlayer?>,
    isRecording: MutableState<Boolean>,
    context: Context,
    onDeviceStt: OnDeviceSpeechRecognizer,
    complete: MutableState<Boolean>,
    sttProvider: MutableState<String>,
    lastRmsTime: MutableLongState,
    currentRms: MutableFloatState,
) {
    // A null response counts as a score of 0 and takes the failure branch; a score of exactly 60
    // passes.
    if ((data?.similarityScore ?: 0f) >= 60f) {
        correctSet.value.add(idx); consecutiveFails.intValue = 0; skipAvailable.value = false
        feedback.value = "✅ ${data?.studentSaid ?: "Good!"} (${data?.similarityScore?.toInt() ?: 0}%)"; retry.value = false
        // The last argument is true only if no attempt has failed yet, since mistake is set on any
        // failure and never cleared here.
        viewModel.saveProgress(correctSet.value.size, phrases.size, "test", correctSet.value.toList(), !mistake.value)
        delay(1200L)
    } else {
        mistake.value = true; consecutiveFails.intValue = (consecutiveFails.intValue) + 1
        feedback.value = "❌ ${data?.studentSaid ?: "?"} — ${phrase.pinyin} (${data?.similarityScore?.toInt() ?: 0}%)"; retry.value = true
        // Example: a third failure in a row raises the count from 2 to 3 and enables skipping; a
        // success resets the count to 0.
        skipAvailable.value = (consecutiveFails.intValue) >= 3
        return
    }
    feedback.value = ""; status.value = ""
    // Auto-advance to next
    val nextIdx = phrases.indices.firstOrNull { !correctSet.value.contains(it) }
    if (nextIdx != null) playAndRecord(phrases, recordingManager, scope, playJob, activePlayer, isRecording, status, context, onDeviceStt, sttProvider, viewModel, correctSet, consecutiveFails, skipAvailable, feedback, retry, mistake, complete, lastRmsTime, currentRms, nextIdx)
    else complete.value = true
}
