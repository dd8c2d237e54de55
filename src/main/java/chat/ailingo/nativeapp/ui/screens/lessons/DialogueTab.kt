/*
 * Shows a lesson's dialogue in two modes: listening to every line read aloud, or a role-play where
 * the learner voices one speaker while the other speaker's lines are synthesized. DialogueTab owns
 * the shared state holders (phase, activeIdx, scores, recordedAudios, the STT provider and the
 * recording flag). It hands the holders themselves, not their values, to the top-level doLine.
 * doLine takes one turn per call, launches a coroutine that advances activeIdx and then calls
 * doLine again, so the run walks the lines strictly in order. Once the index passes the last line,
 * doLine either ends the run or passes the recorded clips to scoreAll, which fills scores and sets
 * the phase to "done".
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.model.DialogueLine
import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File
import java.util.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.LessonDetail
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.theme.amber600
import chat.ailingo.nativeapp.ui.theme.green500
import chat.ailingo.nativeapp.ui.theme.grey200
import chat.ailingo.nativeapp.ui.theme.grey500
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun DialogueTab(lesson: LessonDetail) {
    val dialogue = lesson.dialogue
    val lines = dialogue?.lines
    // A missing dialogue, a null line list or zero lines all show only this notice, and the
    // function returns before any state below is remembered.
    if (dialogue == null || lines == null || lines.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            Text("No dialogue for this lesson", color = grey500, fontSize = 16.sp)
        }
        return
    }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Mode is either "listen" or "roleplay"; reverse swaps which speaker the learner plays.
    var mode by remember { mutableStateOf("listen") }
    var reverse by remember { mutableStateOf(false) }
    var playing by remember { mutableStateOf(false) }
    val recordingState = remember { mutableStateOf(false) }
    // Phase values set in this file are "idle", "waiting", "recording", "system", "scoring",
    // "done" and "ondevice-error"; the when block below picks the role-play view from it.
    val phaseState = remember { mutableStateOf("idle") }; var phase by phaseState
    // Index of the line currently being played or recorded; when it reaches lines.size, the next
    // doLine call ends the run.
    val activeIdxState = remember { mutableIntStateOf(0) }; var activeIdx by activeIdxState
    // Each change assigns a new map, so the score counters on screen stay current.
    val scoresState = remember { mutableStateOf<Map<Int, Int>>(emptyMap()) }; var scores by scoresState
    // Pending recorded audio that needs scoring once all lines are done
    val recordedAudios = remember { mutableListOf<Pair<Int, String>>() }
    val recordingManager = remember { RecordingManager(context) }
    val onDeviceStt = remember { OnDeviceSpeechRecognizer(context) }
    // Starts as "cloud" until the stored choice loads below; doLine reads the holder at every user
    // turn, so the loaded value takes effect from the next turn on.
    val sttProviderState = remember { mutableStateOf("cloud") }; var sttProvider by sttProviderState

    LaunchedEffect(Unit) { sttProvider = ServiceLocator.tokenManager.getSttProvider() }
    // The recorder and the recognizer are released only when this tab leaves composition.
    DisposableEffect(Unit) { onDispose { recordingManager.release(); onDeviceStt.destroy() } }

    // With reverse false the learner is A and the system is B; with reverse true they swap.
    val userSpeaker = if (reverse) "B" else "A"
    val sysSpeaker = if (reverse) "A" else "B"
    // Integer average of all scores; for example 80 and 65 give 72.5, shown as 72. With no scores
    // it is 0, and the done view colours it green from 70 up.
    val overall = if (scores.isNotEmpty()) scores.values.average().toInt() else 0
    val userLines = lines.filter { it.speaker == userSpeaker }
    // Only scored lines spoken by the learner's speaker are counted, so scores left from other
    // speakers' lines don't inflate "lines recorded".
    val doneCount = scores.keys.count { lines[it].speaker == userSpeaker }

    // Ends a role-play run (its lines, scoring, recording and recognition), so nothing of it
    // writes into the next run.
    fun stopRun() {
        // Outside role-play there is no run to stop, so listen-mode playback is left alone.
        if (mode != "roleplay") return
        // cancelChildren cancels every coroutine launched from scope: the doLine chain with its
        // delays, any scoreAll loop and any playAll loop. None of them can then write phase,
        // scores or activeIdx after the switch.
        scope.coroutineContext.cancelChildren(); recordingManager.stopRecording(); onDeviceStt.destroy()
        playing = false; recordingState.value = false
    }

    // Each playTTS call suspends until its clip's completion is signalled or synthesis fails, so
    // the lines play one after another with a 400 ms gap; playing disables the button meanwhile.
    fun playAll() {
        scope.launch {
            playing = true

            for (line in lines) {
                playTTS(context, line.chinese, line.speaker)
                delay(400L)
            }

            playing = false
        }
    }

    // Plays the system lines from activeIdx on and records each user line; the recordings are
    // scored at the end (see doLine below).
    fun doLine() {
        // Passing the holders lets coroutines started later by doLine read and change the current
        // values, instead of values captured during this composition.
        chat.ailingo.nativeapp.ui.screens.lessons.doLine(lines, sysSpeaker, scope, activeIdxState, sttProviderState, phaseState, recordedAudios,
            scoresState, onDeviceStt, recordingManager, recordingState, context)
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text(
            text = "\uD83D\uDDE3\uFE0F Dialogue",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))

        // Mode chips
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Every chip calls stopRun first, so a running role-play never keeps recording or
            // scoring into the newly chosen mode.
            FilterChip(selected = mode == "listen",
                onClick = { stopRun(); mode = "listen"; phase = "idle" },
                label = { Text("\uD83D\uDD0A Listen") },
                modifier = Modifier.padding(4.dp))
            FilterChip(selected = mode == "roleplay",
                onClick = { stopRun(); mode = "roleplay"; phase = "idle" },
                label = { Text("\uD83C\uDFAD Role-Play") },
                modifier = Modifier.padding(4.dp))
            if (mode == "roleplay") {
                // Swapping roles also clears scores, because the lines scored so far belong to the
                // previous speaker.
                FilterChip(selected = reverse,
                    onClick = { stopRun(); reverse = !reverse; phase = "idle"; scores = emptyMap() },
                    label = { Text("\uD83D\uDD04 You=$userSpeaker") },
                    modifier = Modifier.padding(4.dp))
            }
        }
        Spacer(Modifier.height(12.dp))

        // ====== LISTEN MODE ======
        if (mode == "listen") {
            Button(onClick = { playAll() }, modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !playing,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) { Text(if (playing) "\u25B6 Playing..." else "\u25B6 Play Full Dialogue", color = Color.White, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.height(12.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                lines.forEachIndexed { _, line ->
                    item { DialogueListenItem(line, scope, context)(this) }
                }
            }
        }

        // ====== ROLE-PLAY MODE ======
        if (mode == "roleplay") {
            Card(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp), shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
            ) {
                Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("System", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text("Speaker $sysSpeaker", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("You", color = MaterialTheme.colorScheme.tertiary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text("Speaker $userSpeaker \uD83C\uDFA4", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                    }
                }
            }

            // The else branch covers "waiting", "recording", "system" and "ondevice-error", which
            // all show the progress bar and the line list.
            when (phase) {
                "idle" -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("\uD83C\uDFAD", fontSize = 40.sp)
                        Text("You'll play Speaker $userSpeaker", fontSize = 14.sp, color = grey500)
                        Spacer(Modifier.height(8.dp))
                        // doLine and scoreAll only add to the index, scores and clips, so they are
                        // reset here before the first turn.
                        Button(onClick = { activeIdx = 0; scores = emptyMap(); recordedAudios.clear(); doLine() }
                        ) { Text("\uD83C\uDFAC Start Role-Play") }
                    }
                }
                "done" -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("\uD83C\uDF89", fontSize = 48.sp)
                        Text("Complete!", fontSize = 18.sp, color = if (overall >= 70) green500 else amber600, fontWeight = FontWeight.Bold)
                        Text("$overall%", fontSize = 36.sp, color = if (overall >= 70) green500 else amber600, fontWeight = FontWeight.Bold)
                        Text("$doneCount/${userLines.size} lines recorded", fontSize = 13.sp, color = grey500)
                        Spacer(Modifier.height(12.dp))
                        // Setting "idle" is overwritten at once, because doLine sets "waiting",
                        // "system", "scoring" or "done" for the first turn.
                        Button(onClick = { phase = "idle"; activeIdx = 0; scores = emptyMap(); recordedAudios.clear(); doLine() }
                        ) { Text("\uD83D\uDD04 Practice Again") }
                    }
                }
                "scoring" -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = amber600)
                        Spacer(Modifier.height(12.dp))
                        Text("Scoring your recordings...", fontSize = 14.sp, color = grey500)
                        // scoreAll publishes each line's score as it comes, so this count rises
                        // while scoring runs.
                        Text("${scores.size}/${recordedAudios.size} done", fontSize = 12.sp, color = grey500)
                    }
                }
                else -> {
                    // Progress is activeIdx over the line count; for example, 3 of 8 lines gives
                    // 0.375. At the end activeIdx equals lines.size and gives 1, and coerceIn
                    // keeps the value within 0..1.
                    LinearProgressIndicator(
                        progress = { (activeIdx.toFloat() / lines.size).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().height(6.dp).padding(bottom = 12.dp),
                        color = green500, trackColor = grey200
                    )
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        lines.forEachIndexed { i, line ->
                            item { DialogueTabItemContent(i, activeIdxState, scoresState, line, userSpeaker, recordingManager, phaseState) }
                        }
                    }
                }
            }
        }
    }
}

internal suspend fun playTTS(context: Context, text: String, speaker: String) {
    // Completion is handed only to PlayTtsDoneCallback, so the await below resumes only through
    // that callback.
    val completion = CompletableDeferred<Unit>()
    try {
        // Speaker A uses the Xiaoxiao voice, every other speaker Yunxi
        val voice = if (speaker == "A") {
            "zh-CN-XiaoxiaoNeural"
        } else {
            "zh-CN-YunxiNeural"
        }

        // The synthesis request runs on the IO dispatcher so the network call stays off the main
        // thread.
        val result = withContext(Dispatchers.IO) {
            ServiceLocator.conversationRepository.tts(
                text = text,
                speed = 0.85f,
                voiceName = voice
            )
        }

        // On a failed synthesis nothing plays and the function returns at once, so callers move on
        // to their next step without audio.
        if (result.isFailure) return

        val audio = result.getOrNull()?.audio ?: ""
        val bytes = Base64.getDecoder().decode(audio)
        // The decoded audio is written to a cache file named with the current time in
        // milliseconds, which AudioPlayer then plays by path.
        val file = File(context.cacheDir, "dlg_${System.currentTimeMillis()}.mp3")
        file.writeBytes(bytes)

        // Playback is started on the main dispatcher, while decoding and writing above ran on the
        // caller's dispatcher.
        withContext(Dispatchers.Main) {
            AudioPlayer.playFile(
                path = file.absolutePath,
                isTTS = true,
                onComplete = PlayTtsDoneCallback(completion)
            )
        }
        // Suspends the caller until the callback completes the deferred, which is what lets
        // playAll and doLine wait for a line before going on.
        completion.await()
    } catch (_: Exception) {
        // Errors during synthesis or playback are ignored
    }
}

// Scores every recorded answer; a failed or missing result counts as 0.
private fun scoreAll(
    scope: CoroutineScope,
    recordedAudios: List<Pair<Int, String>>,
    lines: List<DialogueLine>,
    scores: MutableState<Map<Int, Int>>,
    phase: MutableState<String>,
) {
    // Launched in the screen's scope, so stopRun's cancelChildren also stops a scoring loop.
    scope.launch {
        val results = mutableMapOf<Int, Int>()
        // Iterates over a copy, so clips added to recordedAudios while scoring runs don't disturb
        // the loop.
        for ((i, base64) in recordedAudios.toList()) {
            val line = lines[i]
            try {
                // Each clip is scored against its own line on the IO dispatcher, one request at a
                // time, in recording order.
                val r = withContext(Dispatchers.IO) { ScoreAllPronunciationRequest(base64, line)(this) }
                results[i] = r.getOrNull()?.similarityScore?.toInt() ?: 0
            } catch (e: Exception) {
                results[i] = 0
            }
            // Published after each recording, keeping scores already given on device.
            scores.value = scores.value + (i to results.getValue(i))
        }
        // Set only after the last clip, so the done view appears once every recorded line has a
        // score.
        phase.value = "done"
    }
}

/**
 * Runs one role-play turn for the line at activeIdx: it ends the run, plays a system line, or
 * listens to or records a learner line. Every path that continues increments activeIdx and calls
 * itself again from a new coroutine, so the call stack doesn't grow with the number of lines.
 */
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
    val idx = activeIdx.intValue
    // For example, with 6 lines the call after line index 5 sees idx 6 and finishes the run
    // instead of reading a line.
    if (idx >= lines.size) {
        // With the "ondevice" provider, lines were scored as they were heard; clips recorded
        // through the fallback still go to scoreAll.
        if (sttProvider.value == "ondevice" && recordedAudios.isEmpty()) {
            phase.value = "done"
        } else {
            phase.value = "scoring"
            scoreAll(scope, recordedAudios, lines, scores, phase)
        }
        return
    }
    val line = lines[idx]

    // Any speaker other than the system's is treated as the learner's turn.
    if (line.speaker != sysSpeaker) {
        // User turn
        phase.value = "waiting"
        scope.launch {
            // The 400 ms pause comes before recording starts and the recording flag and phase are
            // set.
            delay(400)
            recording.value = true
            phase.value = "recording"

            // The line must have more than one character after trimming; for example, a
            // one-character line is recorded with RecordingManager even when the "ondevice"
            // provider is chosen.
            val useOnDevice = sttProvider.value == "ondevice"
                    && onDeviceStt.isAvailable
                    && line.chinese.trim().length > 1

            if (useOnDevice) {
                onDeviceStt.startListening(
                    "zh-CN",
                    // The transcript is scored against the line by the backend (DoLineSubmit).
                    onResult = DoLineSubmit(scope, line, idx, scores, recording, activeIdx, lines, sysSpeaker,
                        sttProvider, phase, recordedAudios, onDeviceStt, recordingManager, context),
                    onError = {
                        recording.value = false
                        if (!onDeviceStt.isAvailable) {
                            // Once the recognizer reports itself unavailable, no further turn is
                            // launched from here, so the run stops at this line.
                            phase.value = "ondevice-error"
                        } else {
                            // A recognition error with the recognizer still available skips the
                            // line after one second, with no score or clip stored for it.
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
                            onSilence = { base64 ->
                                recording.value = false
                                recordedAudios.add(idx to base64)
                                phase.value = "waiting"
                                scope.launch {
                                    // The fallback clip is queued for scoreAll, and the run moves
                                    // to the next line after a 500 ms pause.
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
                    onSilence = { base64 ->
                        recording.value = false
                        recordedAudios.add(idx to base64)
                        phase.value = "waiting"
                        scope.launch {
                            // After silence ends the recording, the clip is queued with its line
                            // index for scoreAll, and the next turn starts 500 ms later.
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
        // A system line is spoken in full, since playTTS suspends until playback is signalled
        // done, and then followed by a 300 ms pause before the next turn.
        scope.launch {
            playTTS(context, line.chinese, line.speaker)
            delay(300)
            // The index is incremented before the recursive call, because doLine reads activeIdx
            // to pick the line for its turn.
            activeIdx.intValue++
            doLine(lines, sysSpeaker, scope, activeIdx, sttProvider, phase, recordedAudios,
                scores, onDeviceStt, recordingManager, recording, context)
        }
    }
}
