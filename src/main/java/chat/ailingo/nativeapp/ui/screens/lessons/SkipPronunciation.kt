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
    pendingSkipIdxDelegate: MutableIntState,
    toneGen: ToneGenerator,
    viewModel: LessonDetailViewModel,
    phrases: List<PhraseSchema>,
    correctSetDelegate: MutableState<MutableSet<Int>>,
    feedbackDelegate: MutableState<String>,
    showRetryDelegate: MutableState<Boolean>,
    failStreakDelegate: MutableIntState,
    hadMistakeDelegate: MutableState<Boolean>,
    statusDelegate: MutableState<String>,
    recordingManager: RecordingManager,
    scope: CoroutineScope,
    playJobDelegate: MutableState<Job?>,
    activePlayerDelegate: MutableState<MediaPlayer?>,
    isRecordingDelegate: MutableState<Boolean>,
    lastDetailDelegate: MutableState<PronunciationResponse?>,
    context: Context,
    onDeviceStt: OnDeviceSpeechRecognizer,
    sttProviderDelegate: MutableState<String>,
    correctTriggerDelegate: MutableIntState,
    completeDelegate: MutableState<Boolean>,
    wrongTriggerDelegate: MutableIntState,
    showSkipDialogDelegate: MutableState<Boolean>,
    lastRmsTimeDelegate: MutableLongState,
    currentRmsDelegate: MutableFloatState,
    showSkipLimitDialogDelegate: MutableState<Boolean>,
    skipLimitMessageDelegate: MutableState<String>) {
    // Runs on the caller's dispatcher before switching to Main. A null lesson id is sent as an
    // empty string.
    val skipResult = ServiceLocator.lessonsRepository.skipPronunciation(
        skipPhrase.chinese,
        skipPhrase.pinyin,
        lesson.id ?: "",
        pendingSkipIdxDelegate.intValue
    )
    val skipData = skipResult.getOrNull()
    // A skip counts only when the call succeeded and the response says passed. A failed call,
    // missing data or passed false all go to the refusal branch.
    val skipOk = skipResult.isSuccess && skipData?.passed == true

    withContext(Dispatchers.Main) {
        if (skipOk) {
            correctSetDelegate.value.add(pendingSkipIdxDelegate.intValue)
            toneGen.startTone(ToneGenerator.TONE_PROP_ACK)
            feedbackDelegate.value = "⏭ Skipped: ${skipPhrase.chinese}"
            showRetryDelegate.value = false
            failStreakDelegate.intValue = 0
            // Progress is saved only for a lesson with an id.
            if (lesson.id != null) viewModel.saveProgress(
                correctSetDelegate.value.size,
                phrases.size, "test",
                correctSetDelegate.value.toList(),
                !hadMistakeDelegate.value
            )
            // Keeps the skip feedback visible for 1.2 s before it is cleared and the next phrase
            // starts.
            delay(1200)
        } else {
            // Show why the skip was refused
            val msg = skipData?.feedback ?: "Cannot skip yet — try again"
            val skippedWords = skipData?.skippedWords
            // A non-empty skippedWords list swaps the skip dialog for the skip-limit dialog with
            // the response message. Otherwise the message shows inline with a retry option.
            if (!skippedWords.isNullOrEmpty()) {
                showSkipDialogDelegate.value = false
                showSkipLimitDialogDelegate.value = true
                skipLimitMessageDelegate.value = msg
            } else {
                feedbackDelegate.value = msg
                showRetryDelegate.value = true
            }
            delay(2000)
            feedbackDelegate.value = ""; statusDelegate.value = ""
            // Returns without starting another phrase, so the user stays on the current one after
            // the message clears.
            return@withContext
        }
        feedbackDelegate.value = ""; statusDelegate.value = ""
        // Picks the lowest index not yet in the correct set, so an earlier phrase that was never
        // passed comes back before later ones. If every index is in the set, next is null.
        val next = phrases.indices.firstOrNull { it !in correctSetDelegate.value }
        if (next != null) {
            playAndRecord(phrases, recordingManager, scope, playJobDelegate, activePlayerDelegate,
                isRecordingDelegate, lastDetailDelegate, statusDelegate, context,
                onDeviceStt, sttProviderDelegate, toneGen, viewModel, failStreakDelegate, correctSetDelegate, correctTriggerDelegate,
                feedbackDelegate, hadMistakeDelegate, completeDelegate, wrongTriggerDelegate, pendingSkipIdxDelegate,
                showSkipDialogDelegate, showRetryDelegate, lastRmsTimeDelegate, currentRmsDelegate, next)
        } else {
            completeDelegate.value = true
        }
    }
}
