/*
 * Plays a prompt audio file through a new MediaPlayer and, once playback finishes, starts
 * capturing the learner's spoken answer. The capture takes one of two paths: on-device speech
 * recognition, or a chime followed by a short recording. All quiz state lives in Compose state
 * holders passed in by the caller. The same holders are passed on to the result, error and silence
 * handlers, which update the screen. The player is kept in activePlayer while it plays, and is
 * cleared and released on completion or error.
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
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun speakQuizPlayback(
    activePlayer: MutableState<MediaPlayer?>,
    file: File,
    onDeviceStt: OnDeviceSpeechRecognizer,
    phrase: PhraseSchema,
    scope: CoroutineScope,
    status: MutableState<String>,
    isRecording: MutableState<Boolean>,
    sttProvider: MutableState<String>,
    idx: Int,
    toneGen: ToneGenerator,
    viewModel: LessonDetailViewModel,
    phrases: List<PhraseSchema>,
    failStreak: MutableIntState,
    correctSet: MutableState<MutableSet<Int>>,
    correctTrigger: MutableIntState,
    feedback: MutableState<String>,
    hadMistake: MutableState<Boolean>,
    recordingManager: RecordingManager,
    playJob: MutableState<Job?>,
    lastDetail: MutableState<PronunciationResponse?>,
    context: Context,
    complete: MutableState<Boolean>,
    wrongTrigger: MutableIntState,
    pendingSkipIdx: MutableIntState,
    showSkipDialog: MutableState<Boolean>,
    showRetry: MutableState<Boolean>,
    lastRmsTime: MutableLongState,
    currentRms: MutableFloatState,
): MediaPlayer {
    val mp = MediaPlayer()
    activePlayer.value = mp
    mp.setDataSource(file.absolutePath)
    mp.setOnCompletionListener {
        activePlayer.value = null
        // activePlayer is cleared before the release, so the shared holder never points at a
        // released player.
        mp.release()

        // With the on-device recognizer, listen right after playback instead of recording
        if (sttProvider.value == "ondevice" && onDeviceStt.isAvailable && phrase.chinese.trim().length > 1) {
            status.value = "🎤 Listening..."
            // The recognizer callbacks get the same state holders, so results, errors and audio
            // levels write straight into the screen state.
            onDeviceStt.startListening(
                language = "zh-CN",
                onResult = SpeakQuizRecognizedTextHandler(
                    scope = scope,
                    isRecording = isRecording,
                    status = status,
                    phrase = phrase,
                    idx = idx,
                    toneGen = toneGen,
                    viewModel = viewModel,
                    phrases = phrases,
                    failStreak = failStreak,
                    correctSet = correctSet,
                    correctTrigger = correctTrigger,
                    feedback = feedback,
                    hadMistake = hadMistake,
                    recordingManager = recordingManager,
                    playJob = playJob,
                    activePlayer = activePlayer,
                    lastDetail = lastDetail,
                    context = context,
                    onDeviceStt = onDeviceStt,
                    complete = complete,
                    wrongTrigger = wrongTrigger,
                    pendingSkipIdx = pendingSkipIdx,
                    showSkipDialog = showSkipDialog,
                    showRetry = showRetry,
                    sttProvider = sttProvider, lastRmsTime = lastRmsTime, currentRms = currentRms
                ),
                onError = SpeakQuizRecognitionErrorHandler(
                    toneGen = toneGen,
                    idx = idx,
                    isRecording = isRecording,
                    failStreak = failStreak,
                    hadMistake = hadMistake,
                    wrongTrigger = wrongTrigger,
                    feedback = feedback,
                    status = status,
                    pendingSkipIdx = pendingSkipIdx,
                    showSkipDialog = showSkipDialog,
                    showRetry = showRetry
                ),
                onAudioLevel = SpeakQuizRmsListener(lastRmsTime, currentRms)
            )
            // Returning here skips the beep and recording, so each playback uses only one capture
            // path.
            return@setOnCompletionListener
        }

        // 2. Chime beep → announce → record
        toneGen.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
        status.value = "🔔 Listen..."
        // The work is launched on the caller's scope because the completion listener cannot
        // suspend. If that scope is cancelled during the delay, recording never starts.
        scope.launch {
            delay(350) // Brief pause after the chime

            // 3. Now record
            status.value = "🎤 Recording..."
            // Recording is capped at 1500 ms, and the SpeakQuizPlayAndRecord instance is passed in
            // as the onSilence callback.
            recordingManager.startRecording(
                maxDurationMs = 1500,
                onSilence = SpeakQuizPlayAndRecord(
                    scope = scope,
                    isRecording = isRecording,
                    status = status,
                    phrase = phrase,
                    idx = idx,
                    toneGen = toneGen,
                    viewModel = viewModel,
                    phrases = phrases,
                    failStreak = failStreak,
                    correctSet = correctSet,
                    correctTrigger = correctTrigger,
                    feedback = feedback,
                    hadMistake = hadMistake,
                    recordingManager = recordingManager,
                    complete = complete,
                    wrongTrigger = wrongTrigger,
                    lastDetail = lastDetail,
                    pendingSkipIdx = pendingSkipIdx,
                    showSkipDialog = showSkipDialog,
                    showRetry = showRetry,
                    playJob = playJob,
                    activePlayer = activePlayer,
                    context = context,
                    onDeviceStt = onDeviceStt,
                    sttProvider = sttProvider, lastRmsTime = lastRmsTime, currentRms = currentRms
                )
            )
        }
    }
    // Returning true marks the error as handled, so MediaPlayer does not call the completion
    // listener afterwards. The lambda's mp shadows the outer player but refers to the same
    // instance.
    mp.setOnErrorListener { mp, _, _ ->
        activePlayer.value = null; mp.release(); status.value = "❌ Audio play error"; isRecording.value = false; true
    }
    // prepare() blocks the calling thread, and it throws if the file cannot be prepared. The
    // listeners are attached before this line so that no completion or error event is missed.
    mp.prepare(); mp.start()
    return mp
}
