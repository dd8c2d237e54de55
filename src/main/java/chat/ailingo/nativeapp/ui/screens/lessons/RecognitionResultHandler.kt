/*
 * Handles one speech recognition result in a pronunciation test. It stops recording, sends the
 * trimmed text with the current phrase's chinese and pinyin to the lessons repository on the IO
 * dispatcher, and then hands the result to testMeScoreAttempt on the main thread. If an exception
 * is thrown, it shows the message, waits, and restarts playAndRecord at the first phrase that is
 * not yet correct. All progress lives in state holders and a scope supplied by the caller, which
 * this handler reads and writes in place.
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implementing (String) -> Unit lets an instance be passed wherever a text callback is expected.
 * Each constructor property is a reference to state owned by the caller, so writes made here are
 * seen by that caller.
 */
internal class RecognitionResultHandler(
    private val scope: CoroutineScope,
    private val isRecording: MutableState<Boolean>,
    private val phrase: PhraseSchema,
    private val testMeStatus: MutableState<String>,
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
    private val playJob: MutableState<Job?>,
    private val activePlayer: MutableState<MediaPlayer?>,
    private val context: Context,
    private val onDeviceStt: OnDeviceSpeechRecognizer,
    private val testMeComplete: MutableState<Boolean>,
    private val sttProvider: MutableState<String>,
    private val lastRmsTime: MutableLongState,
    private val currentRms: MutableFloatState,
) : (String) -> Unit {
    /**
     * Runs once per result, and each call launches its own coroutine in the supplied scope.
     */
    override fun invoke(text: String) {
        // Recording is marked finished before any work starts, so the state already shows it has
        // ended while the slower analysis runs.
        isRecording.value = false
        // The repository call runs on the IO dispatcher so the main thread is not blocked while
        // waiting for it.
        scope.launch(Dispatchers.IO) {
            testMeStatus.value = "🔍 Analyzing..."
            try {
                // A failed call comes back as null through getOrNull and goes on to
                // testMeScoreAttempt, so the catch below only handles exceptions thrown
                // while calling or applying the result.
                val pronunciation = ServiceLocator.lessonsRepository.practicePronunciation(
                    "",
                    phrase.chinese,
                    phrase.pinyin,
                    text = text.trim(),
                ).getOrNull()

                // Control switches back to the main dispatcher before scoring, because scoring
                // gets the same state holders and scope and may start the next round.
                withContext(Dispatchers.Main) {
                    testMeScoreAttempt(
                        pronunciation,
                        index,
                        viewModel,
                        phrases,
                        phrase,
                        testMeCorrectSet,
                        testMeConsecutiveFails,
                        testMeSkipAvailable,
                        testMeFeedback,
                        testMeRetry,
                        testMeMistake,
                        testMeStatus,
                        recordingManager,
                        scope,
                        testMeComplete,
                        playJob,
                        activePlayer,
                        isRecording,
                        context,
                        onDeviceStt,
                        sttProvider,
                        lastRmsTime,
                        currentRms,
                    )
                }
            } catch (e: Exception) {
                // Show the error briefly, then move on to the first phrase not yet answered correctly.
                withContext(Dispatchers.Main) {
                    testMeFeedback.value = "❌ ${e.message}"
                    // delay suspends the coroutine rather than blocking the main thread, so the
                    // error message stays visible for two seconds while the UI keeps responding.
                    delay(2000)
                    testMeFeedback.value = ""
                    testMeStatus.value = ""
                    // For example, with three phrases and a correct set of {0, 2}, next is 1. With
                    // {0, 1, 2}, next is null and the test ends.
                    val next =
                        phrases.indices.firstOrNull { it !in testMeCorrectSet.value }
                    if (next != null) {
                        // The cycle restarts at the chosen index with the same shared state, so
                        // the failed attempt does not change the correct set.
                        playAndRecord(
                            phrases,
                            recordingManager,
                            scope,
                            playJob,
                            activePlayer,
                            isRecording,
                            testMeStatus,
                            context,
                            onDeviceStt,
                            sttProvider,
                            viewModel,
                            testMeCorrectSet,
                            testMeConsecutiveFails,
                            testMeSkipAvailable,
                            testMeFeedback,
                            testMeRetry,
                            testMeMistake,
                            testMeComplete,
                            lastRmsTime,
                            currentRms,
                            next,
                        )
                    } else {
                        // This is reached only when every phrase index is already in the correct
                        // set.
                        testMeComplete.value = true
                    }
                }
            }
        }
    }
}
