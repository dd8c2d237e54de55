/*
 * Asks the lessons repository to skip the pronunciation check for one phrase, then applies the
 * outcome to the lesson screen's shared Compose state on the main thread. A passed skip marks the
 * pending index correct, plays an acknowledgement tone, saves progress when the lesson has an id,
 * and moves on to the first phrase not yet correct through playAndRecord. If no phrase is left, it
 * flags the lesson complete instead. A refused skip shows the returned message and clears it after
 * two seconds without advancing.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import android.media.MediaPlayer
import android.media.ToneGenerator

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.LessonDetail
import chat.ailingo.nativeapp.data.model.PhraseSchema
import chat.ailingo.nativeapp.data.model.PronunciationResponse
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun skipPronunciation(
    skipPhrase: PhraseSchema,
    lesson: LessonDetail,
    pendingSkipIdx: MutableIntState,
    toneGen: ToneGenerator,
    viewModel: LessonDetailViewModel,
    phrases: List<PhraseSchema>,
    correctSet: MutableState<MutableSet<Int>>,
    feedback: MutableState<String>,
    showRetry: MutableState<Boolean>,
    failStreak: MutableIntState,
    hadMistake: MutableState<Boolean>,
    status: MutableState<String>,
    recordingManager: RecordingManager,
    scope: CoroutineScope,
    playJob: MutableState<Job?>,
    activePlayer: MutableState<MediaPlayer?>,
    isRecording: MutableState<Boolean>,
    lastDetail: MutableState<PronunciationResponse?>,
    context: Context,
    onDeviceStt: OnDeviceSpeechRecognizer,
    sttProvider: MutableState<String>,
    correctTrigger: MutableIntState,
    complete: MutableState<Boolean>,
    wrongTrigger: MutableIntState,
    showSkipDialog: MutableState<Boolean>,
    lastRmsTime: MutableLongState,
    currentRms: MutableFloatState,
    showSkipLimitDialog: MutableState<Boolean>,
    skipLimitMessage: MutableState<String>) {
    // The request runs on the caller's dispatcher; only the state updates below are moved to the
    // main thread.
    val skipResult = ServiceLocator.lessonsRepository.skipPronunciation(
        skipPhrase.chinese,
        skipPhrase.pinyin,
        lesson.id ?: "",
        pendingSkipIdx.intValue
    )
    val skipData = skipResult.getOrNull()
    // A skip counts only when the call succeeded and the response says passed, so a failed call
    // and a refusal both take the refusal branch.
    val skipOk = skipResult.isSuccess && skipData?.passed == true

    withContext(Dispatchers.Main) {
        if (skipOk) {
            // The index is added to the existing set in place rather than by assigning a new set.
            correctSet.value.add(pendingSkipIdx.intValue)
            toneGen.startTone(ToneGenerator.TONE_PROP_ACK)
            feedback.value = "⏭ Skipped: ${skipPhrase.chinese}"
            showRetry.value = false
            failStreak.intValue = 0
            if (lesson.id != null) viewModel.saveProgress(
                correctSet.value.size,
                phrases.size, "test",
                correctSet.value.toList(),
                !hadMistake.value
            )
            // Holds the skip message on screen before it is cleared and the next phrase starts.
            delay(1200)
        } else {
            // Show why the skip was refused
            val msg = skipData?.feedback ?: "Cannot skip yet — try again"
            val skippedWords = skipData?.skippedWords
            // A non-empty skippedWords list shows the message in the skip-limit dialog and closes
            // the skip dialog; otherwise the message appears inline with a retry option.
            if (!skippedWords.isNullOrEmpty()) {
                showSkipDialog.value = false
                showSkipLimitDialog.value = true
                skipLimitMessage.value = msg
            } else {
                feedback.value = msg
                showRetry.value = true
            }
            delay(2000)
            feedback.value = ""; status.value = ""
            // Returning here leaves pendingSkipIdx and the current phrase unchanged.
            return@withContext
        }
        feedback.value = ""; status.value = ""
        // Picks the lowest index not yet correct. For example, with four phrases and correct
        // indices {0, 1, 3}, next is 2.
        val next = phrases.indices.firstOrNull { it !in correctSet.value }
        if (next != null) {
            playAndRecord(phrases, recordingManager, scope, playJob, activePlayer,
                isRecording, lastDetail, status, context,
                onDeviceStt, sttProvider, toneGen, viewModel, failStreak, correctSet, correctTrigger,
                feedback, hadMistake, complete, wrongTrigger, pendingSkipIdx,
                showSkipDialog, showRetry, lastRmsTime, currentRms, next)
        } else {
            complete.value = true
        }
    }
}
