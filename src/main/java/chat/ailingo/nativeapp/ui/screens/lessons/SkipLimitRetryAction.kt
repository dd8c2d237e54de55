/*
 * Handles the Retry choice of the skip-limit dialog as a no-argument callback object that holds
 * shared Compose state and passes it on to playAndRecord. The dialog flags and fail streak change
 * at once on the calling thread. The rest runs in a coroutine launched in the given scope, which
 * waits 500 ms, clears the feedback and status texts, then replays the pending phrase. Every state
 * object is the same instance given to playAndRecord, so whatever it writes lands in state the
 * caller observes.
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
import kotlinx.coroutines.launch

/**
 * Listener для кнопки Retry в skip-limit диалоге.
 * Закрывает диалог, включает showRetry, сбрасывает failStreak и
 * через 500ms очищает feedback/status и перезапускает playAndRecord
 * для pendingSkipIdx (если индекс в пределах списка фраз).
 */
internal class SkipLimitRetryAction(
    private val scope: CoroutineScope,
    private val showSkipLimitDialog: MutableState<Boolean>,
    private val showRetry: MutableState<Boolean>,
    private val failStreak: MutableIntState,
    private val phrases: List<PhraseSchema>,
    private val feedback: MutableState<String>,
    private val status: MutableState<String>,
    private val pendingSkipIdx: MutableIntState,
    private val recordingManager: RecordingManager,
    private val playJob: MutableState<Job?>,
    private val activePlayer: MutableState<MediaPlayer?>,
    private val isRecording: MutableState<Boolean>,
    private val lastDetail: MutableState<PronunciationResponse?>,
    private val context: Context,
    private val onDeviceStt: OnDeviceSpeechRecognizer,
    private val sttProvider: MutableState<String>,
    private val toneGen: ToneGenerator,
    private val viewModel: LessonDetailViewModel,
    private val correctSet: MutableState<MutableSet<Int>>,
    private val correctTrigger: MutableIntState,
    private val hadMistake: MutableState<Boolean>,
    private val complete: MutableState<Boolean>,
    private val wrongTrigger: MutableIntState,
    private val showSkipDialog: MutableState<Boolean>,
    private val lastRmsTime: MutableLongState,
    private val currentRms: MutableFloatState,
) : () -> Unit {
    /**
     * Returns as soon as the coroutine is launched, and each call starts its own delayed
     * coroutine.
     */
    override fun invoke() {
        // Both flags are set before the coroutine starts, so the UI sees the dialog closed right
        // away.
        showSkipLimitDialog.value = false
        showRetry.value = true
        // The streak is zeroed before the replay starts, so playAndRecord receives the counter
        // already at 0.
        failStreak.intValue = 0
        scope.launch {
            // If the scope is cancelled during this pause, the coroutine stops here: the texts are
            // not cleared and the phrase is not replayed.
            delay(500L)
            // Feedback and status are cleared even when the index check below fails.
            feedback.value = ""
            status.value = ""
            // The index is read after the delay, so a change made during those 500 ms is what gets
            // replayed.
            // A negative or out-of-range index, including any index when phrases is empty, only
            // clears feedback and status; nothing is replayed.
            if (pendingSkipIdx.intValue < phrases.size && pendingSkipIdx.intValue >= 0) {
                // The index is passed twice, as the shared state object and as its current value
                // read here after the delay.
                playAndRecord(
                    phrases,
                    recordingManager,
                    scope,
                    playJob,
                    activePlayer,
                    isRecording,
                    lastDetail,
                    status,
                    context,
                    onDeviceStt,
                    sttProvider,
                    toneGen,
                    viewModel,
                    failStreak,
                    correctSet,
                    correctTrigger,
                    feedback,
                    hadMistake,
                    complete,
                    wrongTrigger,
                    pendingSkipIdx,
                    showSkipDialog,
                    showRetry,
                    lastRmsTime,
                    currentRms,
                    pendingSkipIdx.intValue,
                )
            }
        }
    }
}
