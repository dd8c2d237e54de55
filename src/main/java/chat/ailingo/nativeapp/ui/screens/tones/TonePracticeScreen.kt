/*
 * Sound Lab screen with three tabs: tone practice over syllable families, and minimal-pair
 * practice for initials (Sounds) and finals, which share one pairState. A word is played by
 * calling playToneWord with its row index and a setter for playingIdx. Recording lives in the
 * screen: the record helper chooses on-device recognition or the recorder from the sttProvider
 * setting and device availability, and tracks phase. It passes the recognized text or the recorded
 * audio string to the view model's matching submit method. Results come back through uiState and
 * the view model's score maps, and the recorder and recognizer are freed on dispose.
 */
package chat.ailingo.nativeapp.ui.screens.tones

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.ToneWord
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.theme.green500
import chat.ailingo.nativeapp.ui.theme.grey500
import chat.ailingo.nativeapp.ui.theme.red500
import kotlinx.coroutines.launch

/** Sound Lab: tones, initials (Sounds) and finals; hear the words, record them and get scores. */
@Composable
fun TonePracticeScreen(
    onBack: () -> Unit,
    onGoToLessons: () -> Unit,
) {
    val vm: SoundLabViewModel = viewModel(factory = ViewModelFactory())
    val uiState = vm.uiState
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one recorder and one recognizer for as long as the screen is composed, and
    // the DisposableEffect below releases both.
    val recorder = remember { RecordingManager(ctx) }
    val onDeviceStt = remember { OnDeviceSpeechRecognizer(ctx) }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // The provider stays "ondevice" until the stored value loads in the LaunchedEffect. A tap
    // before then uses on-device recognition if it is available.
    var sttProvider by remember { mutableStateOf("ondevice") }
    // phase drives the Record/Stop labels on every tab and decides whether the next tap starts a
    // recording or stops one.
    var phase by remember { mutableStateOf(RecordingPhase.IDLE) }
    // -1 means no row is playing. The same index is used by the tone word rows and by the two pair
    // rows, which are 0 and 1.
    var playingIdx by remember { mutableIntStateOf(-1) }

    LaunchedEffect(Unit) {
        sttProvider = ServiceLocator.tokenManager.getSttProvider()
        vm.loadProgress()
    }
    DisposableEffect(Unit) {
        onDispose {
            recorder.release()
            onDeviceStt.destroy()
        }
    }

    // Records once; the text (on-device) or the audio (cloud) goes to the given submit call.
    fun record(onText: (String) -> Unit, onAudio: (String) -> Unit) {
        // A tap while recording stops whichever engine the same provider and availability check
        // selects now. Results then arrive through the callbacks set when recording started.
        if (phase == RecordingPhase.RECORDING) {
            if (sttProvider == "ondevice" && onDeviceStt.isAvailable) onDeviceStt.stopListening() else recorder.stopManually()
            return
        }
        // Without permission, the tap only asks and then returns. phase stays IDLE, so the user
        // must tap again after granting access.
        if (!recorder.hasPermission()) {
            permission.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        // phase is set before the engine starts, so a quick second tap goes to the stop branch.
        phase = RecordingPhase.RECORDING
        if (sttProvider == "ondevice" && onDeviceStt.isAvailable) {
            // Both on-device outcomes return phase to IDLE. An error drops the attempt without
            // calling onText.
            onDeviceStt.startListening(
                language = "zh-CN",
                onResult = { text -> phase = RecordingPhase.IDLE; onText(text) },
                onError = { phase = RecordingPhase.IDLE },
            )
        } else {
            // In this branch phase goes back to IDLE only when the recorder delivers its audio
            // string to the callback.
            recorder.startRecording { b64 -> phase = RecordingPhase.IDLE; onAudio(b64) }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("← Back") }
            Text("🎵 Sound Lab", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            Text("Fast", fontSize = 12.sp, color = grey500)
            Switch(checked = uiState.fastMode, onCheckedChange = { vm.toggleFastMode() })
        }
        // Index 0 is the tones tab. Indices 1 and 2 are both pair tabs, told apart only by the
        // pair list they show and the finals flag passed to selectPair.
        TabRow(selectedTabIndex = uiState.selectedTab) {
            listOf("Tones", "Sounds", "Finals").forEachIndexed { i, title ->
                Tab(selected = uiState.selectedTab == i, onClick = { vm.selectTab(i) }, text = { Text(title) })
            }
        }

        if (uiState.selectedTab == 0) {
            val ts = uiState.toneState
            val syllable = ts.selectedSyllable
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
                // A chip shows the view model's saved overall score for its family, truncated to a
                // whole percent, or just the syllable when there is no score.
                SYLLABLE_FAMILIES.forEach { family ->
                    val score = vm.toneScores[family.syllable]
                    FilterChip(
                        selected = family.syllable == syllable.syllable,
                        onClick = { vm.selectSyllable(family) },
                        label = { Text(if (score != null) "${family.syllable} ${score.overall.toInt()}%" else family.syllable) },
                    )
                }
            }
            // Progress for the selected syllable is read from toneState.scores, which is separate
            // from vm.toneScores used on the chips.
            ts.scores[syllable.syllable]?.let { progress ->
                Text("Progress: ${progress.overallAccuracy.toInt()}% over ${progress.attempts} attempts", color = grey500, fontSize = 12.sp)
            }
            syllable.words.forEachIndexed { i, word ->
                ToneWordRow(word, playing = playingIdx == i) {
                    scope.launch { playToneWord(word, { playingIdx = it }, i, ctx) }
                }
            }
            Text("Say all four words in order. Pass mark: 60 %", color = grey500, fontSize = 12.sp)
            // The old result is cleared on every tap, including the tap that stops recording. The
            // button is disabled while a submission is loading.
            Button(onClick = {
                vm.clearToneResult()
                record({ vm.submitToneRecordingOnDevice(syllable.syllable, it) }, { vm.submitToneRecording(it) })
            }, modifier = Modifier.fillMaxWidth(), enabled = !ts.isLoading) {
                Text(if (phase == RecordingPhase.RECORDING) "⏹ Stop" else "🎤 Record")
            }
            if (ts.isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            ts.error?.let { Text(it, color = red500) }
            ts.results?.let { results ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        // A null overallAccuracy shows as 0%, and a null overallPassed is treated
                        // as not passed.
                        Text(
                            "${ts.overallAccuracy ?: 0}% " + if (ts.overallPassed == true) "✅ Passed" else "❌ Not yet",
                            fontWeight = FontWeight.Bold,
                            color = if (ts.overallPassed == true) green500 else red500,
                        )
                        results.forEach { r ->
                            Text("Tone ${r.expectedTone}: heard ${r.detectedTone} · ${r.accuracy}% · ${r.feedback}", fontSize = 13.sp)
                        }
                    }
                }
            }
        } else {
            val ps = uiState.pairState
            val pairs = if (uiState.selectedTab == 1) SOUND_PAIRS else FINAL_PAIRS
            val pair = ps.selectedPair
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
                // The chip score first uses the view model's best score, keyed by both pinyin
                // joined by a space, such as "ba pa". It then falls back to pairState's similarity
                // score under the pair's label.
                pairs.forEach { contrast ->
                    val score = vm.pairScores["${contrast.wordA.pinyin} ${contrast.wordB.pinyin}"]?.bestScore?.toInt() ?: ps.pairScores[contrast.label]?.similarityScore
                    FilterChip(
                        selected = contrast == pair,
                        onClick = { vm.selectPair(contrast, uiState.selectedTab == 2) },
                        label = { Text(if (score != null) "${contrast.label} $score%" else contrast.label) },
                    )
                }
            }
            // selectedPair is shared by both pair tabs, so after a tab switch it can belong to the
            // other list. In that case the pick-a-pair prompt shows instead.
            if (pair in pairs) {
                listOf(pair.wordA, pair.wordB).forEachIndexed { i, w ->
                    ToneWordRow(ToneWord(w.char, w.pinyin, w.meaning), playing = playingIdx == i) {
                        scope.launch { playToneWord(ToneWord(w.char, w.pinyin, w.meaning), { playingIdx = it }, i, ctx) }
                    }
                }
                Text("Say both words: ${pair.wordA.targetText}", color = grey500, fontSize = 12.sp)
                // Like the tone tab, the pair result is cleared on every tap, and the button is
                // disabled while a pair submission is loading.
                Button(onClick = {
                    vm.clearPairResult()
                    record({ vm.submitPairRecordingOnDevice(pair, it) }, { vm.submitPairRecording(it) })
                }, modifier = Modifier.fillMaxWidth(), enabled = !ps.isLoading) {
                    Text(if (phase == RecordingPhase.RECORDING) "⏹ Stop" else "🎤 Record")
                }
                if (ps.isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                ps.error?.let { Text(it, color = red500) }
                ps.response?.let { r ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            // The pass colour and label follow r.passed alone, not a threshold
                            // applied to similarityScore here.
                            Text(
                                "${r.similarityScore}% " + if (r.passed) "✅ Passed" else "❌ Not yet",
                                fontWeight = FontWeight.Bold,
                                color = if (r.passed) green500 else red500,
                            )
                            if (r.studentSaid.isNotEmpty()) Text("You said: ${r.studentSaid} ${r.studentPinyin}")
                            if (r.feedback.isNotEmpty()) Text(r.feedback)
                            if (r.tip.isNotEmpty()) Text("💡 ${r.tip}", color = grey500, fontSize = 12.sp)
                        }
                    }
                }
            } else {
                Text("Pick a pair to practise", color = grey500)
            }
        }

        OutlinedButton(onClick = onGoToLessons, modifier = Modifier.fillMaxWidth()) { Text("Go to lessons") }
    }
}

/**
 * The speaker label changes to the playing form while the caller passes playing as true, which
 * happens when this row's index equals playingIdx.
 */
@Composable
private fun ToneWordRow(word: ToneWord, playing: Boolean, onPlay: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(word.char, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(word.pinyin, fontSize = 16.sp)
                Text(word.meaning, color = grey500, fontSize = 12.sp)
            }
            TextButton(onClick = onPlay) { Text(if (playing) "🔊…" else "🔊") }
        }
    }
}
