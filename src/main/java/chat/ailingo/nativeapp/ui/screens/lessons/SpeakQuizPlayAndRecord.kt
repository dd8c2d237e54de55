/*
 * Scores one spoken attempt: the recorded audio, as a base64 string, goes with the current
 * phrase's chinese and pinyin to the lessons repository on the IO dispatcher. The outcome then
 * returns to the main thread. A finished call, with data or null, is handed to speakAnswerResult,
 * and a thrown exception to speakErrorResult. The class only writes isRecording and status itself;
 * all other state holders are passed through to those handlers untouched.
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
 * Implementing (String) -> Unit lets an instance stand in wherever a callback that receives one
 * string is expected.
 */
internal class SpeakQuizPlayAndRecord(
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
    private val complete: MutableState<Boolean>,
    private val wrongTrigger: MutableIntState,
    private val lastDetail: MutableState<PronunciationResponse?>,
    private val pendingSkipIdx: MutableIntState,
    private val showSkipDialog: MutableState<Boolean>,
    private val showRetry: MutableState<Boolean>,
    private val playJob: MutableState<Job?>,
    private val activePlayer: MutableState<MediaPlayer?>,
    private val context: Context,
    private val onDeviceStt: OnDeviceSpeechRecognizer,
    private val sttProvider: MutableState<String>,
    private val lastRmsTime: MutableLongState,
    private val currentRms: MutableFloatState,
) : (String) -> Unit {
    override fun invoke(base64: String) {
        // Both are set synchronously before the coroutine starts, so the UI leaves recording mode
        // and shows progress before any network work begins.
        isRecording.value = false; status.value = "🔍 Analyzing..."
        // The coroutine is a child of the given scope, so cancelling that scope also cancels a
        // pending analysis.
        scope.launch(Dispatchers.IO) {
            try {
                // A failed result is passed on as no data
                val data = ServiceLocator.lessonsRepository.practicePronunciation(base64, phrase.chinese, phrase.pinyin).getOrNull()
                // Handlers run on Main because they write Compose state.
                withContext(Dispatchers.Main) {
                    speakAnswerResult(data, idx, toneGen, viewModel, phrases, phrase,
                        failStreak, correctSet, correctTrigger, feedback, hadMistake, status, recordingManager, scope, complete, wrongTrigger, lastDetail, pendingSkipIdx, showSkipDialog, showRetry, playJob, activePlayer, isRecording, context, onDeviceStt, sttProvider, lastRmsTime, currentRms)
                }
            } catch (e: Exception) {
                // An exception thrown inside speakAnswerResult is also caught here, because that
                // call sits in the same try block.
                withContext(Dispatchers.Main) {
                    speakErrorResult(toneGen, e, idx, failStreak, hadMistake, wrongTrigger, feedback, status, pendingSkipIdx, showSkipDialog, showRetry)
                }
            }
        }
    }
}
