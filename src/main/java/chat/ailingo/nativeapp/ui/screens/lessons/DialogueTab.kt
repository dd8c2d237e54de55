package chat.ailingo.nativeapp.ui.screens.lessons

import android.util.Base64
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
import chat.ailingo.nativeapp.data.model.ScoreVoiceRequest
import chat.ailingo.nativeapp.data.model.VoiceScoreResponse
import chat.ailingo.nativeapp.data.model.WordScore
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.theme.amber600
import chat.ailingo.nativeapp.ui.theme.green500
import chat.ailingo.nativeapp.ui.theme.grey200
import chat.ailingo.nativeapp.ui.theme.grey500
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun DialogueTab(lesson: LessonDetail) {
    val dialogue = lesson.dialogue
    val lines = dialogue?.lines
    if (dialogue == null || lines == null || lines.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            Text("No dialogue for this lesson", color = grey500, fontSize = 16.sp)
        }
        return
    }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var mode by remember { mutableStateOf("listen") }
    var reverse by remember { mutableStateOf(false) }
    var playing by remember { mutableStateOf(false) }
    var recording by remember { mutableStateOf(false) }
    var phase by remember { mutableStateOf("idle") }
    var activeIdx by remember { mutableIntStateOf(0) }
    // The map is mutated in place, and writes into it do not change the state value. Scores on
    // screen refresh when another observed state, such as phase, changes.
    var scores by remember { mutableStateOf(mutableMapOf<Int, Int>()) }
    // Pending recorded audio that needs scoring once all lines are done
    val recordedAudios = remember { mutableListOf<Pair<Int, String>>() }
    val recordingManager = remember { RecordingManager(context) }
    val onDeviceStt = remember { OnDeviceSpeechRecognizer(context) }
    var sttProvider by remember { mutableStateOf("cloud") }

    // Read once per entry into the tab. Until it loads, scoring uses "cloud".
    LaunchedEffect(Unit) { sttProvider = ServiceLocator.tokenManager.getSttProvider() }
    // Frees the recorder and the on-device recognizer when the tab leaves composition.
    DisposableEffect(Unit) { onDispose { recordingManager.release(); onDeviceStt.destroy() } }

    val userSpeaker = if (reverse) "B" else "A"
    val sysSpeaker = if (reverse) "A" else "B"
    // Integer average of all scored lines, truncated. For example, 60 and 75 give 67.5, shown as
    // 67. It is 0 when nothing was scored.
    val overall = if (scores.isNotEmpty()) scores.values.average().toInt() else 0
    val userLines = lines.filter { it.speaker == userSpeaker }
    // Only scored lines of the current user speaker count. Keys must be valid indices into lines.
    val doneCount = scores.keys.count { lines[it].speaker == userSpeaker }

    // Plays every line in order. playing keeps the button disabled until the last line finishes.
    fun playAll() {
        playing = true
        scope.launch {
            lines.forEach { line ->
                val url = TtsPlayer.playAudioBytes(context, line.text)
                // Lines with no audio are skipped, and playback continues with the next line.
                if (url != null) TtsPlayer.playBytes(context, url)
            }
            playing = false
        }
    }

    // Plays the system lines from activeIdx on, waits for each user line to be recorded, then scores all recordings
    fun doLine() {
        scope.launch {
            // Resumes from activeIdx. Both start buttons reset it to 0 first.
            var idx = activeIdx
            while (idx < lines.size) {
                activeIdx = idx
                val line = lines[idx]
                if (line.speaker == sysSpeaker) {
                    phase = "playing"
                    val url = TtsPlayer.playAudioBytes(context, line.text)
                    if (url != null) TtsPlayer.playBytes(context, url)
                    delay(300)
                } else {
                    // The active line's mic button starts and stops the recording
                    phase = "waiting"
                    // The mic button drives this loop by changing phase: the first tap sets
                    // "recording" and the second sets "recorded". The mode and speaker chips set
                    // "idle", which also ends the wait.
                    while (phase == "waiting" || phase == "recording") {
                        recording = phase == "recording"
                        delay(100)
                    }
                    recording = false
                    // Any phase other than "recorded" means the run was cancelled from the UI. The
                    // coroutine ends here without scoring, and activeIdx stays on this line.
                    if (phase != "recorded") return@launch
                    // The recording is stopped and collected here rather than in the button
                    // handler, so it always happens on this coroutine before the next line plays.
                    val audio = recordingManager.stopAndGetAudio(context)
                    // A null result leaves no entry for this line, so it is never scored and is
                    // not counted in doneCount.
                    if (audio != null) recordedAudios += Pair(idx, Base64.encodeToString(audio, Base64.NO_WRAP))
                    phase = "playing"
                }
                idx++
            }
            // Setting this past the last index marks every card as done and fills the progress
            // bar.
            activeIdx = lines.size
            // All done — score all collected audios sequentially
            phase = "scoring"
            delay(500)
            // Iterates a snapshot because the start buttons clear recordedAudios, and a new run
            // could begin while this loop is still suspended on scoring calls.
            for ((lineIdx, audioB64) in recordedAudios.toList()) {
                if (audioB64.isEmpty()) continue
                // Any failure is dropped, so that line has no score. Its card then shows "Recorded
                // ✅" and it is left out of overall and doneCount.
                try {
                    val line = lines[lineIdx]
                    var scoreResult: VoiceScoreResponse? = null
                    // The on-device path converts the stored M4A to 16 kHz PCM off the main
                    // thread. If decoding yields nothing, pcmBase64 is empty and the line falls
                    // through to cloud scoring.
                    if (sttProvider == "on-device") {
                        val pcmBase64 = withContext(Dispatchers.IO) {
                            val m4a = Base64.decode(audioB64, Base64.NO_WRAP)
                            recordingManager.decodeM4aToPcm16k(m4a)?.let {
                                Base64.encodeToString(it, Base64.NO_WRAP)
                            } ?: ""
                        }
                        if (pcmBase64.isNotEmpty()) {
                            val sttRaw = onDeviceStt.recognize(pcmBase64, line.text)
                            // Splits the reference text on runs of whitespace and drops empty
                            // pieces from leading or trailing spaces.
                            val words = line.text.split("\\s+".toRegex()).filter { it.isNotEmpty() }
                            val cleanWords = words.map { w ->
                                val clean = w.replace(Regex("[^a-zA-Z'\\-]"), "")
                                WordScore(word = w.replace("'", "\u2019"), score = if (clean.length <= 2) 10 else 50, feedback = "", issues = null, tip = null)
                            }
                            // The overall score is fixed at 60 regardless of what was recognised.
                            // The tip is set only when recognition returned an empty string.
                            scoreResult = VoiceScoreResponse(sttRaw = sttRaw, sttRefined = sttRaw, overallScore = 60, words = cleanWords, tips = if (sttRaw.isEmpty()) "On-device: no speech detected" else null)
                        }
                    }
                    // Used when the provider is not "on-device" or the PCM conversion produced
                    // nothing.
                    if (scoreResult == null) scoreResult = ServiceLocator.apiService.scoreVoice(ScoreVoiceRequest(audio = audioB64, referenceText = line.text)).voiceScore
                    scores[lineIdx] = scoreResult.overallScore
                } catch (_: Exception) { }
            }
            phase = "done"
        }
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
            FilterChip(selected = mode == "listen",
                onClick = { mode = "listen"; phase = "idle" },
                label = { Text("\uD83D\uDD0A Listen") },
                modifier = Modifier.padding(4.dp))
            FilterChip(selected = mode == "roleplay",
                onClick = { mode = "roleplay"; phase = "idle" },
                label = { Text("\uD83C\uDFAD Role-Play") },
                modifier = Modifier.padding(4.dp))
            if (mode == "roleplay") {
                // Swapping roles changes which lines are scored, so earlier scores are cleared and
                // the session returns to idle.
                FilterChip(selected = reverse,
                    onClick = { reverse = !reverse; phase = "idle"; scores.clear() },
                    label = { Text("\uD83D\uDD04 You=${if (reverse) "A" else "B"}") },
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
                    item {
                        Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(
                            containerColor = if (line.speaker == "A") MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                            else MaterialTheme.colorScheme.tertiary.copy(alpha = 0.15f)
                        )) {
                            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(line.speaker, fontWeight = FontWeight.Bold, fontSize = 12.sp, color = if (line.speaker == "A") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.tertiary)
                                Spacer(Modifier.width(8.dp)); Text(line.text, fontSize = 13.sp, modifier = Modifier.weight(1f))
                                // Plays this single line on its own, separately from the playing
                                // flag, so it can overlap a full playback.
                                Text("\uD83D\uDD0A", fontSize = 18.sp, modifier = Modifier.clickable { scope.launch { TtsPlayer.playAudioBytes(context, line.text)?.let { TtsPlayer.playBytes(context, it) } } })
                            }
                        }
                    }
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

            when (phase) {
                "idle" -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("\uD83C\uDFAD", fontSize = 40.sp)
                        Text("You'll play Speaker $userSpeaker", fontSize = 14.sp, color = grey500)
                        Spacer(Modifier.height(8.dp))
                        // Clears per-run state before starting, so scores and audio from a
                        // previous run never mix with this one.
                        Button(onClick = { activeIdx = 0; scores.clear(); recordedAudios.clear(); doLine() }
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
                        Button(onClick = { phase = "idle"; activeIdx = 0; scores.clear(); recordedAudios.clear(); doLine() }
                        ) { Text("\uD83D\uDD04 Practice Again") }
                    }
                }
                "scoring" -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = amber600)
                        Spacer(Modifier.height(12.dp))
                        Text("Scoring your recordings...", fontSize = 14.sp, color = grey500)
                        // Lines whose scoring failed never add to scores, so this count can stop
                        // short of the total.
                        Text("${scores.size}/${recordedAudios.size} done", fontSize = 12.sp, color = grey500)
                    }
                }
                else -> {
                    LinearProgressIndicator(
                        progress = { (activeIdx.toFloat() / lines.size).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().height(6.dp).padding(bottom = 12.dp),
                        color = green500, trackColor = grey200
                    )
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        lines.forEachIndexed { i, line ->
                            item {
                                val isUser = line.speaker == userSpeaker
                                // Cards before activeIdx count as done, whether or not a recording
                                // or score exists for them.
                                val isDone = i < activeIdx
                                val isActive = i == activeIdx
                                Card(shape = RoundedCornerShape(12.dp), modifier = Modifier.width(250.dp).then(if (isActive) Modifier.border(2.dp, green500, RoundedCornerShape(12.dp)) else Modifier), colors = CardDefaults.cardColors(
                                    containerColor = if (isUser) green500.copy(alpha = 0.15f) else MaterialTheme.colorScheme.surfaceVariant
                                )) {
                                    Column(Modifier.padding(10.dp), horizontalAlignment = if (isUser) Alignment.CenterHorizontally else Alignment.Start) {
                                        Text(line.speaker, fontSize = 11.sp, fontWeight = FontWeight.Bold, color = if (isUser) green500 else MaterialTheme.colorScheme.primary)
                                        Text(line.text, fontSize = 13.sp)
                                        if (isUser && isActive && (phase == "waiting" || phase == "recording")) {
                                            val isRecording = phase == "recording"
                                            Text(if (isRecording) "\uD83D\uDD34 Recording..." else "\uD83C\uDFA4 Your turn!", fontSize = 16.sp, color = if (isRecording) MaterialTheme.colorScheme.error else green500)
                                            // The first tap starts encoding. The second tap only
                                            // flags "recorded", and doLine then stops and collects
                                            // the audio.
                                            Button(onClick = {
                                                if (!isRecording) { recordingManager.startEncoding(); phase = "recording" } else phase = "recorded"
                                            },
                                                modifier = Modifier.then(if (isRecording) Modifier.border(2.dp, MaterialTheme.colorScheme.error, CircleShape) else Modifier), shape = CircleShape, colors = ButtonDefaults.buttonColors(containerColor = if (isRecording) MaterialTheme.colorScheme.error else green500)
                                            ) { Text(if (isRecording) "\u23F9" else "\uD83C\uDFA4", fontSize = 20.sp) }
                                        } else if (isUser && isDone) {
                                            val score = scores[i]
                                            Text(if (score != null) "$score%" else "Recorded \u2705", fontSize = 10.sp, color = grey500)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
