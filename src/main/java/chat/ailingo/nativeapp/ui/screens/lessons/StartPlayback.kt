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
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Plays the phrase audio and, once it finishes, starts a listening or recording step whose result
 * is scored. Returns the already started player.
 */
private suspend fun startPlayback(
    activePlayer: MutableState<MediaPlayer?>, file: File,
    onDeviceStt: OnDeviceSpeechRecognizer, phrase: PhraseSchema,
    recordingManager: RecordingManager, sttProvider: MutableState<String>,
    testMeStatus: MutableState<String>, scope: CoroutineScope,
    isRecording: MutableState<Boolean>, idx: Int, viewModel: LessonDetailViewModel,
    phrases: List<PhraseSchema>, testMeCorrectSet: MutableState<Set<Int>>,
    testMeConsecutiveFails: MutableIntState, testMeSkipAvailable: MutableState<Boolean>,
    testMeFeedback: MutableState<String>, testMeRetry: MutableState<Boolean>,
    testMeMistake: MutableState<Boolean>, playJob: MutableState<Job?>,
    context: Context, testMeComplete: MutableState<Boolean>,
    lastRmsTime: MutableLongState, currentRms: MutableFloatState
): MediaPlayer {
    val mp = MediaPlayer()
    activePlayer.value = mp
    mp.setDataSource(file.absolutePath)
    // The listener is attached before start so completion is never missed. The player is released
    // here, so the returned instance must not be reused after playback ends.
    mp.setOnCompletionListener {
        activePlayer.value = null
        mp.release()
        // On-device recognition is used only for phrases longer than one character; otherwise fall back to recording
        if (sttProvider.value == "ondevice" && onDeviceStt.isAvailable() && phrase.chinese.trim().length > 1) {
            testMeStatus.value = "🎤 Listening..."
            onDeviceStt.startListening(
                language = "zh-CN",
                onResult = { transcript ->
                    testMeStatus.value = if (transcript.isNotBlank()) "🎤 Heard: \"$transcript\""
                    else { testMeStatus.value = "🎤 Audio..."; "🎤 Recording..." }
                    scope.launch {
                        val cjk = true
                        // A blank transcript scores 0 and uses the grammar checker's message as
                        // feedback.
                        val cr = if (transcript.isNotBlank()) checkAccuracy(transcript, phrase.chinese, cjk)
                        else PhraseAccuracyResult(0, GrammarChecker().check(phrase.chinese).message)
                        handleBtnResult(cr, transcript, idx, viewModel, phrases, testMeCorrectSet,
                            testMeStatus, testMeConsecutiveFails, testMeSkipAvailable,
                            testMeFeedback, testMeRetry, testMeMistake, recordingManager,
                            playJob, activePlayer, context, onDeviceStt, scope,
                            testMeComplete, sttProvider, lastRmsTime, currentRms)
                    }
                },
                onError = {
                    testMeStatus.value = "🎤 Audio..."
                    scope.launch {
                        // A recognizer error is scored like silence: 0 with an empty transcript.
                        val r = PhraseAccuracyResult(0, GrammarChecker().check(phrase.chinese).message)
                        handleBtnResult(r, "", idx, viewModel, phrases, testMeCorrectSet,
                            testMeStatus, testMeConsecutiveFails, testMeSkipAvailable,
                            testMeFeedback, testMeRetry, testMeMistake, recordingManager,
                            playJob, activePlayer, context, onDeviceStt, scope,
                            testMeComplete, sttProvider, lastRmsTime, currentRms)
                    }
                }, onRmsChanged = { rms -> lastRmsTime.longValue = System.currentTimeMillis(); currentRms.floatValue = rms }
            )
        } else {
            testMeStatus.value = "🎤 Recording... (auto-stop)"
            // The recorded audio is ignored, so this path always scores 0.
            recordingManager.startRecording { _ ->
                scope.launch {
                    isRecording.value = false
                    testMeStatus.value = "⏳ Processing..."
                    val r = PhraseAccuracyResult(0, GrammarChecker().check(phrase.chinese).message)
                    // A true result means the failure was handled and the status set there.
                    // Otherwise the phrase is marked as skipped.
                    if (triggerSTTDrivenFailure(r, idx, viewModel, phrases, testMeCorrectSet, testMeStatus,
                            testMeConsecutiveFails, testMeSkipAvailable, testMeFeedback, testMeRetry, testMeMistake,
                            recordingManager, playJob, activePlayer, context, onDeviceStt, scope,
                            testMeComplete, sttProvider, lastRmsTime, currentRms)) return@launch
                    testMeStatus.value = "⏭ Skipped"
                }
            }
        }
    }
    // This call blocks while the file loads, so playback starts only after it is ready.
    mp.prepare()
    mp.start()
    return mp
}
