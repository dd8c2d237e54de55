/*
 * This zero-argument action shows a short toast saying recognition switched to the cloud and then
 * starts a RecordingManager capture. That capture's onSilence callback is a
 * DoLineRecordedAudioHandler built from this action's fields, passed through unchanged, so the
 * recorded clip flows back into doLine under the same line index and shared state.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import chat.ailingo.nativeapp.data.model.DialogueLine
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager

import kotlinx.coroutines.CoroutineScope

internal class DoLineSwitchToCloudAction(
    private val context: Context,
    private val recordingManager: RecordingManager,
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
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "📶 Switched to cloud recognition", Toast.LENGTH_SHORT).show()
        // When RecordingManager invokes this handler with the base64 clip, the clip is stored
        // under idx and the lesson advances.
        recordingManager.startRecording(
            onSilence = DoLineRecordedAudioHandler(recordedAudios, idx, recordingState, activeIdxState, lines, sysSpeaker, scope, sttProviderState, phaseState, scoresState, onDeviceStt, recordingManager, context),
        )
    }
}
