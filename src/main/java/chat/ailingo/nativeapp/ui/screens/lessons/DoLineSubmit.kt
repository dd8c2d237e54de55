/*
 * Scores one spoken dialogue line and then advances the lesson: the trimmed text goes, with the
 * line's chinese and pinyin, to the lessons repository on an IO coroutine, and back on the main
 * thread the score is stored under idx, recording is cleared, the active index is incremented and
 * doLine continues.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.DialogueLine
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * idx is fixed at construction and keys the score, while activeIdx is read only when the result
 * arrives.
 */
class DoLineSubmit(
    private val scope: CoroutineScope,
    private val line: DialogueLine,
    private val idx: Int,
    private val scores: MutableState<Map<Int, Int>>,
    private val recording: MutableState<Boolean>,
    private val activeIdx: MutableIntState,
    private val lines: List<DialogueLine>,
    private val sysSpeaker: String,
    private val sttProvider: MutableState<String>,
    private val phase: MutableState<String>,
    private val recordedAudios: MutableList<Pair<Int, String>>,
    private val onDeviceStt: OnDeviceSpeechRecognizer,
    private val recordingManager: RecordingManager,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(text: String) {
        val studentSaid = text.trim()
        scope.launch(Dispatchers.IO) {
            try {
                val result = ServiceLocator.lessonsRepository.practicePronunciation(
                    "",
                    line.chinese,
                    line.pinyin,
                    text = studentSaid,
                )
                // A failed Result gives null here, so unlike a thrown exception it still records a
                // score of 0 for this line.
                val data = result.getOrNull()
                withContext(Dispatchers.Main) {
                    // A new map is built and assigned so the state's value changes and Compose
                    // sees the update; for example, {0=80} becomes {0=80, 1=65}.
                    val m = scores.value.toMutableMap()
                    // toInt truncates, so a similarity of 87.9 is stored as 87.
                    m[idx] = (data?.similarityScore ?: 0f).toInt()
                    scores.value = m
                    recording.value = false
                    activeIdx.intValue = activeIdx.intValue + 1
                    doLine(lines, sysSpeaker, scope, activeIdx, sttProvider, phase,
                        recordedAudios, scores, onDeviceStt, recordingManager, recording, context)
                }
            } catch (e: Exception) {
                // On failure, move on to the next line without recording a score.
                withContext(Dispatchers.Main) {
                    recording.value = false
                    activeIdx.intValue = activeIdx.intValue + 1
                    doLine(lines, sysSpeaker, scope, activeIdx, sttProvider, phase,
                        recordedAudios, scores, onDeviceStt, recordingManager, recording, context)
                }
            }
        }
    }
}
