/*
 * Invoked with a base64 recording, this callback marks recording as stopped, appends the clip
 * paired with idx to the shared audio list, moves the active line forward and calls doLine again
 * with the caller's shared state. The list and the Compose states it writes are the same objects
 * doLine reads.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import chat.ailingo.nativeapp.data.model.DialogueLine
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager

import kotlinx.coroutines.CoroutineScope

internal class DoLineRecordedAudioListener(
    private val recordedAudios: MutableList<Pair<Int, String>>,
    private val idx: Int,
    private val recordingState: MutableState<Boolean>,
    private val activeIdxState: MutableIntState,
    private val lines: List<DialogueLine>,
    private val sysSpeaker: String,
    private val scope: CoroutineScope,
    private val sttProviderState: MutableState<String>,
    private val phaseState: MutableState<String>,
    private val scoresState: MutableState<Map<Int, Int>>,
    private val onDeviceStt: OnDeviceSpeechRecognizer,
    private val recordingManager: RecordingManager,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(base64: String) {
        recordingState.value = false
        recordedAudios.add(idx to base64)
        // This must run before doLine so the next pass starts on the line after idx, not on idx
        // again.
        activeIdxState.intValue += 1
        doLine(lines, sysSpeaker, scope, activeIdxState, sttProviderState, phaseState, recordedAudios, scoresState, onDeviceStt, recordingManager, recordingState, context)
    }
}
