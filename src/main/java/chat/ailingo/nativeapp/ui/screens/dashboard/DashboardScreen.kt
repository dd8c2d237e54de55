/*
 * Builds the authenticated dashboard inside AppShell. A DashboardViewModel supplies greeting,
 * coach notes, stats, daily quests, word of the day, a short story and a speaking challenge, each
 * drawn only when present. The composable also keeps local MutableState for recording, status,
 * feedback, the Chinese name and a quest-bonus flag. It passes these objects to top-level helpers
 * and handler classes that read or write them. Recording goes through the on-device recognizer or
 * RecordingManager's cloud path, chosen by the stored STT provider. Recorder, recognizer and tone
 * generator are released together on dispose.
 */
package chat.ailingo.nativeapp.ui.screens.dashboard

import android.Manifest
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.model.SpeakingChallenge
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.components.OnDeviceSpeechRecognizer
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.navigation.AppShell
import chat.ailingo.nativeapp.ui.theme.Amber50
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Amber700
import chat.ailingo.nativeapp.ui.theme.Green600
import chat.ailingo.nativeapp.ui.theme.Grey600
import chat.ailingo.nativeapp.ui.theme.Red600
import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Route body of "dashboard": the app shell around the dashboard; nothing when not authenticated. */
@Composable
fun DashboardScreen(
    isAuthenticated: Boolean,
    navController: NavHostController,
    tokenManager: TokenManager?,
    authRepository: AuthRepository?,
) {
    // Shows nothing unless authenticated; in that case tokenManager and authRepository must be
    // non-null, or the !! throws.
    if (isAuthenticated) {
        AppShell(navController, tokenManager!!, authRepository!!) { modifier ->
            DashboardContent(modifier, tokenManager)
        }
    }
}

@Composable
private fun DashboardContent(modifier: Modifier, tokenManager: TokenManager) {
    val vm: DashboardViewModel = viewModel(factory = ViewModelFactory())
    val ui = vm.uiState
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // This state is kept with remember, not in the view model, so it resets whenever the dashboard
    // leaves composition. The MutableState objects themselves are passed around so other code can
    // update them.
    val isSpeaking = remember { mutableStateOf(false) }
    val speakStatus = remember { mutableStateOf("") }
    val speakFeedback = remember { mutableStateOf("") }
    val isRecording = remember { mutableStateOf(false) }
    val chineseName = remember { mutableStateOf<String?>(null) }
    val bonusAwarded = remember { bonusAwardedState() }
    // Volume 80 on ToneGenerator's 0–100 scale; the generator is created once and released in the
    // dispose effect.
    val toneGen = remember { ToneGenerator(AudioManager.STREAM_MUSIC, 80) }
    val recordingManager = remember { RecordingManager(ctx) }
    val onDeviceStt = remember { OnDeviceSpeechRecognizer(ctx) }
    // Stays "cloud" until the stored provider has been read in the effect below.
    var sttProvider by remember { mutableStateOf("cloud") }
    // The result callback is empty, so granting the permission does not start a recording; Record
    // has to be tapped again.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    LaunchedEffect(Unit) { vm.load() }
    // Runs in its own coroutine, apart from vm.load. It reads the provider first, then calls
    // generateChineseName on the IO dispatcher with the state object it is given.
    LaunchedEffect(Unit) {
        sttProvider = tokenManager.getSttProvider()
        withContext(Dispatchers.IO) { generateChineseName(chineseName) }
    }
    // The bonus is awarded once, when every quest of the day is complete.
    LaunchedEffect(ui.quests) {
        // An empty quest list never counts as complete. The flag is set before the IO call, so
        // when quests change again and the effect restarts, it does not call awardQuestBonus a
        // second time during this composition.
        if (ui.quests.isNotEmpty() && ui.quests.all { it.completed } && !bonusAwarded.value) {
            bonusAwarded.value = true
            withContext(Dispatchers.IO) { awardQuestBonus() }
        }
    }
    DisposableEffect(Unit) {
        onDispose {
            recordingManager.release()
            onDeviceStt.destroy()
            toneGen.release()
        }
    }

    // Cloud path: the recording goes to the server scorer when silence ends it.
    fun startCloudRecording(challenge: SpeakingChallenge) {
        // The flag and status are set before recording starts. RecordingFinishedHandler receives
        // the same state objects and the tone generator for when silence ends the take.
        isRecording.value = true
        speakStatus.value = "🎙️ Recording..."
        recordingManager.startRecording(
            onSilence = RecordingFinishedHandler(isRecording, speakStatus, challenge, toneGen, speakFeedback),
        )
    }

    fun startRecord(challenge: SpeakingChallenge) {
        // Without microphone permission this only asks for it and returns, so nothing is recorded
        // on this tap.
        if (!recordingManager.hasPermission()) {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        speakFeedback.value = ""
        // On-device recognition is used only when the stored provider is "ondevice" and the
        // recognizer reports itself available. Otherwise, and whenever the recognizer calls
        // onFallback, the cloud path runs instead.
        if (sttProvider == "ondevice" && onDeviceStt.isAvailable) {
            isRecording.value = true
            speakStatus.value = "🎙️ Listening..."
            onDeviceStt.startListening(
                language = "zh-CN",
                onResult = { text ->
                    isRecording.value = false
                    speakStatus.value = "⏳ Analyzing..."
                    scope.launch(Dispatchers.IO) { recordAndCheck(text, challenge, toneGen, speakFeedback, speakStatus) }
                },
                onError = { msg ->
                    isRecording.value = false
                    speakStatus.value = ""
                    speakFeedback.value = "Error: $msg"
                },
                onFallback = { startCloudRecording(challenge) },
            )
        } else {
            startCloudRecording(challenge)
        }
    }

    fun playPhrase(challenge: SpeakingChallenge) {
        // A blank phrase skips the request. The TTS call (text, 0.8f) runs on IO, and a failed
        // result or missing audio ends the coroutine without feedback. Each play overwrites the
        // single phrase_tts.mp3 cache file, and playback starts back on Main.
        val text = challenge.phraseCn.orEmpty()
        if (text.isBlank()) return
        scope.launch(Dispatchers.IO) {
            val b64 = ServiceLocator.conversationRepository.tts(text, 0.8f).getOrNull()?.audio ?: return@launch
            val f = File(ctx.cacheDir, "phrase_tts.mp3")
            f.writeBytes(android.util.Base64.decode(b64, android.util.Base64.DEFAULT))
            withContext(Dispatchers.Main) { playPhraseAudio(f, toneGen, speakStatus) }
        }
    }

    // Early return while loading: the full-screen spinner replaces the whole column. State and
    // effects declared above still run.
    if (ui.isLoading) {
        Box(modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = Amber600) }
        return
    }

    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ui.error?.let { err ->
            Text(err, color = Red600, fontSize = 13.sp)
            Button(onClick = { vm.load() }, colors = ButtonDefaults.buttonColors(containerColor = Amber600)) { Text("Retry") }
        }
        Text("${ui.greeting}!", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        chineseName.value?.let { Text("Your Chinese name: $it", fontSize = 14.sp, color = Amber700) }

        // Coach message and insights
        if (ui.coachMessage != null || ui.insights.isNotEmpty()) {
            DashboardCard("🧑‍🏫 Coach") {
                ui.coachMessage?.let { Text(it, fontSize = 14.sp) }
                ui.insights.forEach { Text("• ${it.message.orEmpty()}", fontSize = 13.sp, color = Grey600) }
                ui.nextSteps.forEach { step ->
                    Text("➡️ ${step.action.orEmpty()}", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }

        // Stats
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatBox("🔥", "${ui.streak}", "Day Streak", Modifier.weight(1f))
            StatBox("⚡", "${ui.xpToday}", "XP Today", Modifier.weight(1f))
            StatBox("⭐", "${ui.xpTotal}", "Total XP", Modifier.weight(1f))
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatBox("📚", "${ui.lessonsDone}/${ui.lessonsTotal}", "Lessons", Modifier.weight(1f))
            StatBox("🃏", "${ui.flashcardsTotal}", "Flashcards", Modifier.weight(1f))
        }

        // Daily quests
        if (ui.quests.isNotEmpty()) {
            DashboardCard("🎯 Daily Quests") {
                ui.quests.forEach { q ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // Falls back from title to id, then to an empty string, and adds a
                            // check mark once the quest is completed.
                            Text((if (q.completed) "✅ " else "") + (q.title ?: q.id.orEmpty()), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            (q.description ?: q.desc)?.let { Text(it, fontSize = 12.sp, color = Grey600) }
                            // Progress is progress/target clamped to 0..1, and a target of 0 or
                            // less shows empty. For example, 3 of 5 gives 0.6, and 7 of 5 clamps
                            // to 1.
                            LinearProgressIndicator(
                                progress = { if (q.target > 0) (q.progress.toFloat() / q.target).coerceIn(0f, 1f) else 0f },
                                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                                color = Amber600,
                            )
                        }
                        // Shows xp when it is positive, else reward; for example, xp 0 and reward
                        // 20 reads "+20 XP".
                        Text("  ${q.progress}/${q.target} · +${if (q.xp > 0) q.xp else q.reward} XP", fontSize = 12.sp, color = Amber700)
                    }
                }
                // Reads the same remembered flag the bonus effect sets, so the message appears
                // once the bonus call has been triggered.
                if (bonusAwarded.value) Text("🎁 All quests done — bonus XP awarded!", fontSize = 13.sp, color = Green600)
            }
        }

        // Word of the day
        ui.wordOfDay?.let { w ->
            DashboardCard("📖 Word of the Day") {
                Text(w.chinese, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                Text(w.pinyin, fontSize = 14.sp, color = Amber700)
                Text(w.english, fontSize = 14.sp)
                w.story?.let { Text(it, fontSize = 12.sp, color = Grey600) }
            }
        }

        // Short story with read-aloud
        ui.shortStory?.let { story ->
            DashboardCard("📜 Short Story") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(story.contentCn.orEmpty(), fontSize = 16.sp, modifier = Modifier.weight(1f))
                    // The click handler and the icon share the isSpeaking state object, so both
                    // see the same speaking flag.
                    IconButton(onClick = ReadAloudAction(story, isSpeaking, ctx)) { ReadAloudIcon(isSpeaking) }
                }
            }
        }

        // Speaking challenge: hear the phrase, record, check
        ui.speakingChallenge?.let { challenge ->
            DashboardCard("🎤 Speaking Challenge") {
                Text(challenge.phraseCn.orEmpty(), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                challenge.phrasePinyin?.let { Text(it, fontSize = 14.sp, color = Amber700) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { playPhrase(challenge) }) { Text("🔊 Listen") }
                    if (isRecording.value) {
                        // Stops both recording paths, since either one may be the active one.
                        Button(
                            onClick = { recordingManager.stopManually(); onDeviceStt.stopListening() },
                            colors = ButtonDefaults.buttonColors(containerColor = Red600),
                        ) { Text("⏹ Stop") }
                    } else {
                        Button(onClick = { startRecord(challenge) }, colors = ButtonDefaults.buttonColors(containerColor = Amber600)) {
                            Text("🎙️ Record")
                        }
                    }
                }
                if (speakStatus.value.isNotEmpty()) Text(speakStatus.value, fontSize = 13.sp, color = Grey600)
                if (speakFeedback.value.isNotEmpty()) Text(speakFeedback.value, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** A white card with a bold title over its content; the coach screen uses it too. */
@Composable
internal fun DashboardCard(title: String, content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

/**
 * Width comes from the caller's modifier; each stat row passes weight(1f) to every box so they
 * split the row evenly.
 */
@Composable
private fun StatBox(emoji: String, value: String, label: String, modifier: Modifier) {
    Card(modifier, shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Amber50)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(emoji, fontSize = 20.sp)
            Text(value, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Amber700)
            Text(label, fontSize = 11.sp, color = Grey600)
        }
    }
}

// ── State helpers the dashboard's handlers call ─────────────────────

internal fun setChineseName(state: MutableState<String?>, name: String?) {
    state.value = name
}

/** After the phrase audio ends: the tone and the "Record now!" prompt. */
internal fun onPhraseFinished(toneGen: ToneGenerator, speakStatus: MutableState<String>) {
    // Builds a PlayPhraseTone from the tone generator and status state, then invokes it at once.
    PlayPhraseTone(toneGen, speakStatus)()
}

internal fun setSpeakStatus(state: MutableState<String>, text: String) {
    state.value = text
}

/**
 * Plain read and write accessors over the speaking flag, so code outside the composable can use
 * the state object directly.
 */
internal fun readSpeaking(state: MutableState<Boolean>): Boolean = state.value

internal fun writeSpeaking(state: MutableState<Boolean>, speaking: Boolean) {
    state.value = speaking
}

internal suspend fun clearSpeaking(state: MutableState<Boolean>) = markNotSpeaking(state)

/**
 * Calls AudioPlayer.playFile with just the path, while the talk screen also passes a second
 * argument.
 */
internal fun playStoryAudio(file: File) {
    AudioPlayer.playFile(file.absolutePath)
}
