/*
 * Handles a recording error as a callback that takes the error text. It shows the text prefixed
 * with ❌ in testMeFeedback, then, in a coroutine on the given scope, waits two seconds and clears
 * feedback and status. It then starts playAndRecord on the first phrase index not in
 * testMeCorrectSet, or sets testMeComplete when none is left. It keeps no state of its own: every
 * value is a Compose state passed in and handed back to playAndRecord as the same objects.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.model.PhraseSchema
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Shows a recording error, then after a pause moves on to the next phrase not yet answered correctly.
class PlayAndRecordErrorHandler(
    private val scope: CoroutineScope,
    private val testMeFeedback: MutableState<String>,
    private val phrases: List<PhraseSchema>,
    private val testMeStatus: MutableState<String>,
    private val testMeCorrectSet: MutableState<MutableSet<Int>>,
    private val recordingManager: RecordingManager,
    private val testMeComplete: MutableState<Boolean>,
    private val playJob: MutableState<Job?>,
    private val activePlayer: MutableState<MediaPlayer?>,
    private val isRecording: MutableState<Boolean>,
    private val context: Context,
    private val onDeviceStt: OnDeviceSpeechRecognizer,
    private val sttProvider: MutableState<String>,
    private val viewModel: LessonDetailViewModel,
    private val testMeConsecutiveFails: MutableIntState,
    private val testMeSkipAvailable: MutableState<Boolean>,
    private val testMeRetry: MutableState<Boolean>,
    private val testMeMistake: MutableState<Boolean>,
    private val lastRmsTime: MutableLongState,
    private val currentRms: MutableFloatState
) : (String) -> Unit {

    override fun invoke(err: String) {
        // Set before launching, so the message shows at once and stays for the whole pause.
        testMeFeedback.value = "❌ $err"
        scope.launch {
            // A suspending pause of 2000 ms; if the scope is cancelled during it, nothing below
            // runs and the error feedback stays shown.
            delay(2000)
            testMeFeedback.value = ""
            testMeStatus.value = ""
            // Scans from index 0 upward and reads the set only after the pause, so the earliest
            // unanswered phrase is chosen, possibly the one that just failed: with three phrases
            // and a correct set of {0, 2}, next is 1.
            val next = phrases.indices.firstOrNull { it !in testMeCorrectSet.value }
            if (next != null) {
                playAndRecord(
                    scope = scope,
                    context = context,
                    onDeviceStt = onDeviceStt,
                    sttProvider = sttProvider,
                    viewModel = viewModel,
                    isRecording = isRecording,
                    phrases = phrases,
                    testMeStatus = testMeStatus,
                    playJob = playJob,
                    activePlayer = activePlayer,
                    testMeCorrectSet = testMeCorrectSet,
                    testMeConsecutiveFails = testMeConsecutiveFails,
                    testMeSkipAvailable = testMeSkipAvailable,
                    testMeFeedback = testMeFeedback,
                    testMeRetry = testMeRetry,
                    testMeMistake = testMeMistake,
                    testMeComplete = testMeComplete,
                    recordingManager = recordingManager,
                    lastRmsTime = lastRmsTime,
                    currentRms = currentRms,
                    idx = next
                )
            } else {
                // Reached when every index is in the set, and also right after the pause when
                // phrases is empty.
                testMeComplete.value = true
            }
        }
    }
}
