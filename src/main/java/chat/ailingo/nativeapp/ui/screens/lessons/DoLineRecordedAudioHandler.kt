/*
 * Invoked with a base64 recording, this callback clears the recording flag, stores the clip as an
 * (idx, audio) pair, advances the active line and re-enters doLine with the same arguments it was
 * built with. The audio list and the Compose states belong to the caller and are shared with
 * doLine, so changes made here are what doLine sees next.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import chat.ailingo.nativeapp.data.model.DialogueLine
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager

import kotlinx.coroutines.CoroutineScope

internal class DoLineRecordedAudioHandler(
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
        // The index is advanced before doLine runs, so doLine works on the next line; for example,
        // 2 becomes 3.
        activeIdxState.intValue += 1
        doLine(lines, sysSpeaker, scope, activeIdxState, sttProviderState, phaseState, recordedAudios, scoresState, onDeviceStt, recordingManager, recordingState, context)
    }
}
