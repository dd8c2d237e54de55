/*
 * Renders the settings form and routes each control to where it is stored. Voice, speed, theme and
 * speech-recognition choices go through SettingsViewModel and are drawn from its uiState. The
 * notification and streak-alert switches read flows from the token manager and write through the
 * persist functions. A voice preview synthesizes a fixed phrase on IO, caches it as an MP3 and
 * plays it on Main through one shared MediaPlayer slot, which is handed to ActivePlayerDisposable
 * inside a DisposableEffect.
 */
package chat.ailingo.nativeapp.ui.screens.settings

import android.media.MediaPlayer
import android.util.Base64
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Each pair holds the voice id passed to setVoice and tts, and the label shown beside its radio
 * button. A voice counts as selected when uiState.ttsVoice equals its id.
 */
private val VOICES = listOf(
    "zh-CN-XiaoxiaoNeural" to "Xiaoxiao (female)",
    "zh-CN-YunxiNeural" to "Yunxi (male)",
)

@Composable
fun SettingsScreen() {
    val vm: SettingsViewModel = viewModel(factory = ViewModelFactory())
    val s = vm.uiState
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the last preview player started from this screen, or null. The current player is
    // released before the next preview file is handed to previewVoice.
    val activePlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    DisposableEffect(Unit) { ActivePlayerDisposable(activePlayer) }
    val tm = ServiceLocator.tokenManager
    // Because initial is true, both switches show as on until their flows emit the first stored
    // value.
    val notifications by tm.notificationsEnabled.collectAsState(initial = true)
    val streakAlerts by tm.streakAlertsEnabled.collectAsState(initial = true)
    // The slider moves freely; the speed is saved when it is released.
    var speed by remember(s.voiceSpeed) { mutableFloatStateOf(s.voiceSpeed) }

    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("⚙️ Settings", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)

        Text("Voice", fontWeight = FontWeight.Bold)
        VOICES.forEach { (voice, label) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = s.ttsVoice == voice, onClick = { vm.setVoice(voice) })
                Text(label, modifier = Modifier.weight(1f))
                TextButton(onClick = {
                    scope.launch(Dispatchers.IO) {
                        // The coroutine reads speed when it runs, so the preview uses the slider's
                        // current value even if it has not been saved yet. A failed result or a
                        // missing audio field ends the coroutine and plays nothing.
                        val audio = ServiceLocator.conversationRepository.tts("你好，我们一起学中文吧！", speed, voice).getOrNull()?.audio ?: return@launch
                        // The cache file name is fixed, so each preview overwrites the previous
                        // one. The audio string is base64-decoded before it is written.
                        val file = File(context.cacheDir, "voice_preview.mp3").apply { writeBytes(Base64.decode(audio, Base64.DEFAULT)) }
                        withContext(Dispatchers.Main) {
                            // Release happens on Main before previewVoice gets the new file, so an
                            // earlier preview is stopped first.
                            activePlayer.value?.release()
                            previewVoice(file, activePlayer)
                        }
                    }
                }) { Text("▶ Preview") }
            }
        }

        // The label is formatted to one decimal place from the local speed, so it follows the drag
        // live.
        Text("Speed: ${"%.1f".format(speed)}x", fontWeight = FontWeight.Bold)
        // Dragging only updates the local speed. setSpeed with save = true runs once, when the
        // drag ends, and values are limited to the range 0.5 to 1.5.
        Slider(
            value = speed,
            onValueChange = { speed = it },
            onValueChangeFinished = { vm.setSpeed(speed, save = true) },
            valueRange = 0.5f..1.5f,
        )

        Text("Theme", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each chip writes its mode string, and the chip that is shown as selected is the one
            // equal to uiState.themeMode.
            listOf("light" to "Light", "dark" to "Dark", "system" to "System").forEach { (mode, label) ->
                FilterChip(selected = s.themeMode == mode, onClick = { vm.setTheme(mode) }, label = { Text(label) })
            }
        }

        Text("Speech recognition", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The provider is stored as "cloud" or "ondevice", and other screens compare against
            // these exact strings.
            listOf("cloud" to "Cloud", "ondevice" to "On-device").forEach { (p, label) ->
                FilterChip(selected = s.sttProvider == p, onClick = { vm.setSttProvider(p) }, label = { Text(label) })
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Notifications", modifier = Modifier.weight(1f))
            // Checked state comes only from the flow, so a toggle appears on screen once the
            // persisted value flows back.
            Switch(checked = notifications, onCheckedChange = { scope.launch { persistNotificationsEnabled(it) } })
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Streak alerts", modifier = Modifier.weight(1f))
            Switch(checked = streakAlerts, onCheckedChange = { scope.launch { persistStreakAlertsEnabled(it) } })
        }

        Spacer(Modifier.height(8.dp))
        // pointerInput(Unit) never restarts on recomposition, so the tap handler keeps the
        // CopyTokenHandler built with the first context.
        Text(
            "🔑 Copy access token",
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).pointerInput(Unit) { detectTapGestures(onTap = CopyTokenHandler(context)) },
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
        )
    }
}
