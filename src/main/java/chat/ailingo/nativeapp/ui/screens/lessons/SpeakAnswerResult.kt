/*
 * Scores one spoken attempt and updates the lesson's shared Compose state to match. On a pass it
 * marks the phrase correct, plays an acknowledge tone, saves progress and waits briefly. It then
 * starts playAndRecord on the lowest-indexed phrase not yet correct, or sets complete when none
 * remain. On a fail it only updates the streak and feedback state and leaves the next step to the
 * retry or skip controls.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.media.ToneGenerator

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import chat.ailingo.nativeapp.data.model.PhraseSchema
import chat.ailingo.nativeapp.data.model.PronunciationResponse
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager

import android.content.Context
import android.media.MediaPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Handles a scored attempt: a score of at least 60 moves on to the next unanswered phrase
 * (or completes the quiz), anything else offers a retry, or a skip after three failures in a row.
 */
internal suspend fun speakAnswerResult(
    data: PronunciationResponse?, idx: Int, toneGen: ToneGenerator, viewModel: LessonDetailViewModel,
    phrases: List<PhraseSchema>, phrase: PhraseSchema, failStreak: MutableIntState, correctSet: MutableState<MutableSet<Int>>,
    correctTrigger: MutableIntState, feedback: MutableState<String>, hadMistake: MutableState<Boolean>,
    status: MutableState<String>, recordingManager: RecordingManager, scope: CoroutineScope,
    complete: MutableState<Boolean>, wrongTrigger: MutableIntState, lastDetail: MutableState<PronunciationResponse?>,
    pendingSkipIdx: MutableIntState, showSkipDialog: MutableState<Boolean>, showRetry: MutableState<Boolean>,
    playJob: MutableState<Job?>, activePlayer: MutableState<MediaPlayer?>,
    isRecording: MutableState<Boolean>, context: Context,
    onDeviceStt: OnDeviceSpeechRecognizer, sttProvider: MutableState<String>,
    lastRmsTime: MutableLongState, currentRms: MutableFloatState
) {
    // A null response counts as a failure, and the threshold is inclusive: a score of 60 passes
    // but 59.9 does not.
    val passed = data != null && data.similarityScore >= 60f
    if (passed) {
        failStreak.intValue = 0
        // Because correctSet is a set, passing the same index again leaves its size unchanged, so
        // the count sent to saveProgress is not inflated.
        correctSet.value.add(idx)
        // The trigger is incremented rather than assigned, so each pass produces a new value that
        // observers can react to.
        correctTrigger.intValue = correctTrigger.intValue + 1
        toneGen.startTone(ToneGenerator.TONE_PROP_ACK)
        feedback.value = "✅ ${data.studentSaid ?: "Good!"} (${data.similarityScore.toInt()}%)"
        // The last argument becomes false once any failed attempt in this lesson has set
        // hadMistake.
        viewModel.saveProgress(
            correctSet.value.size,
            phrases.size,
            "test",
            correctSet.value.toList(),
            !hadMistake.value
        )
        // The pause keeps the success feedback on screen before it is cleared below.
        delay(1200)
    } else {
        failStreak.intValue = failStreak.intValue + 1
        hadMistake.value = true
        wrongTrigger.intValue = wrongTrigger.intValue + 1
        lastDetail.value = data
        toneGen.startTone(ToneGenerator.TONE_PROP_NACK)
        feedback.value = "❌ ${data?.studentSaid ?: "?"} — ${phrase.pinyin} (${data?.similarityScore?.toInt() ?: 0}%)"
        // The streak resets only on a pass, so three failures in a row on any phrases bring up the
        // skip dialog.
        if (failStreak.intValue >= 3) {
            pendingSkipIdx.intValue = idx
            showSkipDialog.value = true
            showRetry.value = false
            return
        } else {
            showRetry.value = true
            return
        }
    }
    feedback.value = ""
    status.value = ""
    // The search starts at index 0, so an earlier phrase that is still unanswered comes first:
    // with correctSet {0, 2} out of 4 phrases, the next index is 1.
    val nextUnanswered = phrases.indices.firstOrNull { it !in correctSet.value }
    if (nextUnanswered != null) {
        playAndRecord(
            phrases, recordingManager, scope, playJob,
            activePlayer, isRecording, lastDetail, status,
            context, onDeviceStt, sttProvider, toneGen, viewModel,
            failStreak, correctSet, correctTrigger,
            feedback, hadMistake, complete, wrongTrigger,
            pendingSkipIdx, showSkipDialog, showRetry,
            lastRmsTime,
            currentRms,
            nextUnanswered
        )
    } else {
        // This is reached only when every phrase index is in correctSet.
        complete.value = true
    }
}
