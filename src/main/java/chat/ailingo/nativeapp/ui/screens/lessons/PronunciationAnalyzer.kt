/*
 * Turns a recorded clip, passed in as a base64 string, into a pronunciation score for one phrase
 * of a lesson's test-me sequence. Invoking the object marks recording as stopped and shows an
 * analyzing status. It then sends the audio, with the phrase's characters and pinyin, to the
 * lessons repository on the IO dispatcher. The outcome, or any thrown exception, is brought back
 * to the main thread and handed to testMeScoreAttempt or testMeErrorAttempt. Both receive the same
 * shared Compose state holders, recorder, player and recognizer this class was built with.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.PhraseSchema
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implementing (String) -> Unit lets an instance be passed wherever a callback taking the base64
 * audio is expected. It keeps no state of its own, only references to holders owned by the caller.
 */
internal class PronunciationAnalyzer(
    private val scope: CoroutineScope,
    private val isRecording: MutableState<Boolean>,
    private val testMeStatus: MutableState<String>,
    private val phrase: PhraseSchema,
    private val index: Int,
    private val viewModel: LessonDetailViewModel,
    private val phrases: List<PhraseSchema>,
    private val testMeCorrectSet: MutableState<MutableSet<Int>>,
    private val testMeConsecutiveFails: MutableIntState,
    private val testMeSkipAvailable: MutableState<Boolean>,
    private val testMeFeedback: MutableState<String>,
    private val testMeRetry: MutableState<Boolean>,
    private val testMeMistake: MutableState<Boolean>,
    private val recordingManager: RecordingManager,
    private val testMeComplete: MutableState<Boolean>,
    private val playJob: MutableState<Job?>,
    private val activePlayer: MutableState<MediaPlayer?>,
    private val context: Context,
    private val onDeviceStt: OnDeviceSpeechRecognizer,
    private val sttProvider: MutableState<String>,
    private val lastRmsTime: MutableLongState,
    private val currentRms: MutableFloatState,
) : (String) -> Unit {
    override fun invoke(base64: String) {
        // Recording is marked stopped before the network call, so the UI leaves the recording
        // state at once while analysis is still pending.
        isRecording.value = false
        testMeStatus.value = "\uD83D\uDD0D Analyzing..."
        // Send audio to backend for analysis
        scope.launch(Dispatchers.IO) {
            try {
                // This returns a Result, so failures it reports that way arrive as data. Only
                // exceptions it actually throws reach the catch below.
                val result = ServiceLocator.lessonsRepository.practicePronunciation(
                    base64,
                    phrase.chinese,
                    phrase.pinyin
                )
                // A failed result is handed on as null data
                val data = result.getOrNull()
                // The switch to Main is needed because the scoring handler writes Compose state
                // and drives the recorder and player.
                withContext(Dispatchers.Main) {
                    testMeScoreAttempt(
                        data, index, viewModel, phrases, phrase,
                        testMeCorrectSet, testMeConsecutiveFails, testMeSkipAvailable,
                        testMeFeedback, testMeRetry, testMeMistake, testMeStatus,
                        recordingManager, scope, testMeComplete, playJob, activePlayer, isRecording,
                        context, onDeviceStt, sttProvider, lastRmsTime, currentRms
                    )
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // This also catches exceptions thrown by testMeScoreAttempt itself, since that
                    // call sits inside the same try.
                    testMeErrorAttempt(
                        e, phrases, testMeFeedback, testMeStatus,
                        testMeCorrectSet, recordingManager, scope, testMeComplete, playJob, activePlayer,
                        isRecording, context, onDeviceStt, sttProvider, viewModel,
                        testMeConsecutiveFails, testMeSkipAvailable, testMeRetry, testMeMistake,
                        lastRmsTime, currentRms
                    )
                }
            }
        }
    }
}
