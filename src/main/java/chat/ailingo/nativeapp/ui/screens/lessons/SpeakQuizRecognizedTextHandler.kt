/*
 * Handles text returned by speech recognition for one phrase. It sends the trimmed text, with the
 * phrase's chinese and pinyin, to the lessons repository on the IO dispatcher. It then passes the
 * result to handleSpeakResult on the main thread, or passes any thrown exception to
 * handleSpeakError. The constructor gathers the shared Compose state and collaborators those two
 * functions need, so this class mostly forwards them.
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
import chat.ailingo.nativeapp.data.model.PhraseSchema
import chat.ailingo.nativeapp.data.model.PronunciationResponse
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The mutable state objects are shared with the screen and are written later from the main
 * dispatcher by the result or error handler.
 */
internal class SpeakQuizRecognizedTextHandler(
    private val scope: CoroutineScope,
    private val isRecording: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val phrase: PhraseSchema,
    private val idx: Int,
    private val toneGen: ToneGenerator,
    private val viewModel: LessonDetailViewModel,
    private val phrases: List<PhraseSchema>,
    private val failStreak: MutableIntState,
    private val correctSet: MutableState<MutableSet<Int>>,
    private val correctTrigger: MutableIntState,
    private val feedback: MutableState<String>,
    private val hadMistake: MutableState<Boolean>,
    private val recordingManager: RecordingManager,
    private val playJob: MutableState<Job?>,
    private val activePlayer: MutableState<MediaPlayer?>,
    private val lastDetail: MutableState<PronunciationResponse?>,
    private val context: Context,
    private val onDeviceStt: OnDeviceSpeechRecognizer,
    private val complete: MutableState<Boolean>,
    private val wrongTrigger: MutableIntState,
    private val pendingSkipIdx: MutableIntState,
    private val showSkipDialog: MutableState<Boolean>,
    private val showRetry: MutableState<Boolean>,
    private val sttProvider: MutableState<String>,
    private val lastRmsTime: MutableLongState,
    private val currentRms: MutableFloatState,
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Recording is marked stopped at once, before the network call, so the UI leaves its
        // recording state while analysis runs.
        isRecording.value = false
        status.value = "🔍 Analyzing..."
        // The coroutine is a child of the caller's scope, so cancelling that scope also cancels a
        // pending analysis.
        scope.launch(Dispatchers.IO) {
            try {
                // A failed request is treated as "no detail" rather than an error.
                val detail = ServiceLocator.lessonsRepository.practicePronunciation(
                    "", phrase.chinese, phrase.pinyin,
                    text = text.trim(),
                ).getOrNull()
                // Compose state is only written after switching back to Main, and both branches
                // follow this rule.
                withContext(Dispatchers.Main) {
                    // detail is null whenever the request returned a failure result; that case is
                    // left for handleSpeakResult to decide.
                    handleSpeakResult(
                        data = detail, idx = idx, toneGen = toneGen, viewModel = viewModel,
                        phrases = phrases, phrase = phrase, failStreak = failStreak,
                        correctSet = correctSet, correctTrigger = correctTrigger,
                        feedback = feedback, hadMistake = hadMistake, status = status,
                        recordingManager = recordingManager, scope = scope, playJob = playJob,
                        activePlayer = activePlayer, isRecording = isRecording,
                        lastDetail = lastDetail, context = context, onDeviceStt = onDeviceStt,
                        complete = complete, wrongTrigger = wrongTrigger,
                        pendingSkipIdx = pendingSkipIdx, showSkipDialog = showSkipDialog,
                        showRetry = showRetry, sttProvider = sttProvider,
                        lastRmsTime = lastRmsTime, currentRms = currentRms,
                    )
                }
            } catch (ex: Exception) {
                // Exceptions thrown by the repository call or by handleSpeakResult end up here,
                // and the switch to Main keeps the error path's state writes on the main thread.
                withContext(Dispatchers.Main) {
                    // Only failure-related state is passed here, and the playback, recorder and
                    // speech-to-text objects are left out.
                    handleSpeakError(
                        toneGen = toneGen, e = ex, idx = idx, failStreak = failStreak,
                        hadMistake = hadMistake, wrongTrigger = wrongTrigger,
                        feedback = feedback, status = status, pendingSkipIdx = pendingSkipIdx,
                        showSkipDialog = showSkipDialog, showRetry = showRetry,
                    )
                }
            }
        }
    }
}
