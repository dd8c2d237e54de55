package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.model.DialogueLine
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Scores every recorded answer; a failed or missing result counts as 0.
private fun scoreAll(
    scope: CoroutineScope,
    recordedAudios: List<Pair<Int, String>>,
    lines: List<DialogueLine>,
    scores: MutableState<Map<Int, Int>>,
    phase: MutableState<String>,
) {
    scope.launch {
        val results = mutableMapOf<Int, Int>()
        for ((i, base64) in recordedAudios) {
            // This is only valid because each recorded index was below lines.size when it was
            // stored.
            val line = lines[i]
            try {
                val r = withContext(Dispatchers.IO) { scoreRecording(base64, line) }
                // A failed result maps to 0, and lines without a recording get no entry in the
                // map.
                results[i] = r.getOrNull()?.similarityScore?.toInt() ?: 0
            } catch (e: Exception) {
                results[i] = 0
            }
        }
        // Scoring runs one recording at a time, and the map is published only after all of them
        // finish, replacing any earlier scores.
        scores.value = results
        phase.value = "done"
    }
}

fun doLine(
    lines: List<DialogueLine>,
    sysSpeaker: String,
    scope: CoroutineScope,
    activeIdx: MutableIntState,
    sttProvider: MutableState<String>,
    phase: MutableState<String>,
    recordedAudios: MutableList<Pair<Int, String>>,
    scores: MutableState<Map<Int, Int>>,
    onDeviceStt: OnDeviceSpeechRecognizer,
    recordingManager: RecordingManager,
    recording: MutableState<Boolean>,
    context: Context,
) {
    // The index is read once, and the callbacks capture idx, so later increments of activeIdx do
    // not change the key stored for this line.
    val idx = activeIdx.intValue
    if (idx >= lines.size) {
        // With the "ondevice" provider, the run ends without calling scoreAll, so anything in
        // recordedAudios stays unscored and only per-line on-device scores exist.
        if (sttProvider.value == "ondevice") {
            phase.value = "done"
        } else {
            phase.value = "scoring"
            scoreAll(scope, recordedAudios, lines, scores, phase)
        }
        return
    }
    val line = lines[idx]

    if (line.speaker != sysSpeaker) {
        // User turn
        phase.value = "waiting"
        scope.launch {
            delay(400)
            recording.value = true
            phase.value = "recording"

            // Answers of one character or less after trimming always go to the recording path,
            // even when the provider is "ondevice".
            val useOnDevice = sttProvider.value == "ondevice"
                    && onDeviceStt.isAvailable()
                    && line.chinese.trim().length > 1

            if (useOnDevice) {
                // The score weights confidence 0.3, length similarity 0.3 and common prefix 0.4.
                // For example, with confidence 0.8, a 4-character answer and a 3-character
                // transcript sharing 2 leading characters, len is 4, lenSim is 0.75 and posSim is
                // 0.5. That gives a final value of 0.665, which scores 66.
                onDeviceStt.startListening(
                    "zh-CN",
                    onResult = { (transcript, confidence) ->
                        recording.value = false
                        val tLen = transcript.length
                        val aLen = line.chinese.length
                        val len = max(aLen, tLen).coerceAtLeast(1)
                        val lenSim = 1f - (kotlin.math.abs(tLen - aLen).toFloat() / len)
                        val common = transcript.commonPrefixWith(line.chinese).length
                        val posSim = common.toFloat() / len
                        val final = confidence * 0.3f + lenSim * 0.3f + posSim * 0.4f
                        val score = (final * 100).toInt()
                        scores.value = scores.value + (idx to score)
                        if (score >= 50) {
                            recording.value = true
                            phase.value = "waiting"
                            scope.launch {
                                delay(600)
                                recording.value = false
                                // The index must be incremented before the recursive call, because
                                // the next doLine reads activeIdx to pick its line.
                                activeIdx.intValue++
                                doLine(lines, sysSpeaker, scope, activeIdx, sttProvider, phase, recordedAudios,
                                    scores, onDeviceStt, recordingManager, recording, context)
                            }
                        } else {
                            recording.value = false
                            // If the recognizer has become unavailable, the dialogue stops in
                            // "ondevice-error" and does not advance to the next line.
                            if (!onDeviceStt.isAvailable()) {
                                phase.value = "ondevice-error"
                            } else {
                                phase.value = "waiting"
                                scope.launch {
                                    delay(800)
                                    activeIdx.intValue++
                                    doLine(lines, sysSpeaker, scope, activeIdx, sttProvider, phase, recordedAudios,
                                        scores, onDeviceStt, recordingManager, recording, context)
                                }
                            }
                        }
                    },
                    onError = {
                        recording.value = false
                        if (!onDeviceStt.isAvailable()) {
                            phase.value = "ondevice-error"
                        } else {
                            phase.value = "waiting"
                            scope.launch {
                                delay(1000)
                                activeIdx.intValue++
                                doLine(lines, sysSpeaker, scope, activeIdx, sttProvider, phase, recordedAudios,
                                    scores, onDeviceStt, recordingManager, recording, context)
                            }
                        }
                    },
                    onFallback = {
                        // On-device recognition could not run — record with RecordingManager instead
                        recordingManager.startRecording(
                            onComplete = { base64 ->
                                recording.value = false
                                recordedAudios.add(idx to base64)
                                phase.value = "waiting"
                                scope.launch {
                                    delay(500)
                                    activeIdx.intValue++
                                    doLine(lines, sysSpeaker, scope, activeIdx, sttProvider, phase, recordedAudios,
                                        scores, onDeviceStt, recordingManager, recording, context)
                                }
                            },
                        )
                    },
                )
            } else {
                // Default path — use RecordingManager
                recordingManager.startRecording(
                    onComplete = { base64 ->
                        recording.value = false
                        recordedAudios.add(idx to base64)
                        phase.value = "waiting"
                        scope.launch {
                            delay(500)
                            activeIdx.intValue++
                            doLine(lines, sysSpeaker, scope, activeIdx, sttProvider, phase, recordedAudios,
                                scores, onDeviceStt, recordingManager, recording, context)
                        }
                    },
                )
            }
        }
    } else {
        // System turn
        phase.value = "system"
        scope.launch {
            // The next line starts only after playTTS returns and a further 300 ms pause.
            playTTS(context, line.chinese, line.speaker)
            delay(300)
            activeIdx.intValue++
            doLine(lines, sysSpeaker, scope, activeIdx, sttProvider, phase, recordedAudios,
                scores, onDeviceStt, recordingManager, recording, context)
        }
    }
}
