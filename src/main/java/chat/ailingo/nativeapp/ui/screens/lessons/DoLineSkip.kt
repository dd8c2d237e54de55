/*
 * Skips the current dialogue line without scoring it: the recognized text is ignored, the
 * recording flag is cleared, the shared active index moves forward by one and doLine is called
 * again with the same shared lesson state.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.model.DialogueLine
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import kotlinx.coroutines.CoroutineScope

/**
 * The fields are the screen's own Compose state objects, so writes made here reach the screen and
 * doLine.
 */
internal class DoLineSkip(
    private val recording: MutableState<Boolean>,
    private val activeIdx: MutableIntState,
    private val lines: List<DialogueLine>,
    private val sysSpeaker: String,
    private val scope: CoroutineScope,
    private val sttProvider: MutableState<String>,
    private val phase: MutableState<String>,
    private val recordedAudios: MutableList<Pair<Int, String>>,
    private val scores: MutableState<Map<Int, Int>>,
    private val onDeviceStt: OnDeviceSpeechRecognizer,
    private val recordingManager: RecordingManager,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") recognizedText: String) {
        recording.value = false
        // The index is advanced before doLine runs, so doLine works on the next line; for example,
        // index 2 becomes 3.
        activeIdx.intValue = activeIdx.intValue + 1
        doLine(lines, sysSpeaker, scope, activeIdx, sttProvider, phase,
            recordedAudios, scores, onDeviceStt, recordingManager, recording, context)
    }
}
