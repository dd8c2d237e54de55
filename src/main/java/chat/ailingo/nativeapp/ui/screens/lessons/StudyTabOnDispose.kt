package chat.ailingo.nativeapp.ui.screens.lessons

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager

/** Stops recording, releases the on-device recognizer and the active player when the study tab leaves composition. */
internal class StudyTabOnDispose(
    private val recordingManager: RecordingManager,
    private val onDeviceStt: OnDeviceSpeechRecognizer,
    private val activePlayer: MutableState<MediaPlayer?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The calls run in order on one line, so a throw from an earlier call skips the later
        // ones. A null player is skipped.
        recordingManager.stopRecording(); onDeviceStt.destroy(); activePlayer.value?.release()
    }
}
