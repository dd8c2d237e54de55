/*
 * Runs the conversation screen on a TalkViewModel. Until any message exists, it lists topics to
 * start from. After that, it shows the history as bubbles with playable audio and suggestion
 * chips. Input reaches the view model as typed text, a tapped suggestion, or a base64 recording
 * from RecordingManager, and replies come back through uiState.messages. Effects play the newest
 * assistant audio, scroll to the last message when the count changes, and release the recorder on
 * dispose. playTalkAudio turns base64 audio into a cache file for AudioPlayer.
 */
package chat.ailingo.nativeapp.ui.screens.conversation

import android.content.Context
import android.util.Base64
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.model.TalkTopic
import chat.ailingo.nativeapp.data.repository.AuthRepository
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.theme.grey500
import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File

@Composable
fun TalkScreen(
    isAuthenticated: Boolean,
    navController: NavHostController,
    tokenManager: TokenManager?,
    authRepository: AuthRepository?,
) {
    val viewModel: TalkViewModel = viewModel(factory = ViewModelFactory())
    val uiState = viewModel.uiState
    val context = LocalContext.current
    // remember keeps one recorder across recompositions, so the dispose effect releases the same
    // instance that recorded.
    val recorder = remember { RecordingManager(context) }
    // Local mirror of the recorder's state. It is set before startRecording and cleared either by
    // the Stop tap or by the completion callback.
    var isRecording by remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    LaunchedEffect(Unit) { viewModel.load() }
    DisposableEffect(Unit) { onDispose { recorder.release() } }

    // The newest reply's audio is played when it arrives (ttsVersion marks audio added later).
    val lastAudio = uiState.messages.lastOrNull { it.role == "assistant" }?.audio
    // Keying on ttsVersion too means the same audio string plays again when the version changes. A
    // null or blank value plays nothing.
    LaunchedEffect(lastAudio, uiState.ttsVersion) {
        if (!lastAudio.isNullOrBlank()) playTalkAudio(context, lastAudio)
    }
    // Keyed on the size only, so changes inside an existing message do not scroll. With 4 messages
    // it scrolls to index 3.
    LaunchedEffect(uiState.messages.size) {
        if (uiState.messages.isNotEmpty()) listState.animateScrollToItem(uiState.messages.lastIndex)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("💬 Talk", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                // Joins the connection state and the optional topic. For example, connected on
                // topic "Food" reads "● Connected  ·  Food"; with no topic the suffix is empty.
                Text(
                    (if (uiState.isConnected) "● Connected" else "○ Offline") +
                        (uiState.currentTopic?.let { "  ·  $it" } ?: ""),
                    color = if (uiState.isConnected) Color(0xFF16A34A) else grey500,
                    fontSize = 12.sp,
                )
            }
            TextButton(onClick = { viewModel.reset() }) { Text("Reset") }
        }
        // Cancel calls clearLoading, which re-enables Send, suggestions and the mic button, since
        // all three check isLoading.
        if (uiState.isLoading) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 16.dp)) {
                LinearProgressIndicator(modifier = Modifier.weight(1f))
                TextButton(onClick = { viewModel.clearLoading() }) { Text("Cancel") }
            }
        }

        // The topic list and the message list are separate LazyColumns. Only the message list gets
        // listState, so the scroll effect above moves just that one.
        if (uiState.messages.isEmpty()) {
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item { Text("Pick a topic to start", color = grey500) }
                items(uiState.topics) { topic -> TopicCard(topic, onClick = { viewModel.startTopic(topic) }) }
            }
        } else {
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(uiState.messages) { msg ->
                    MessageBubble(
                        msg = msg,
                        onPlay = { audio -> playTalkAudio(context, audio) },
                        onSuggestion = { if (!uiState.isLoading) viewModel.sendText(it) },
                    )
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                placeholder = { Text("Type in Chinese or English") },
                modifier = Modifier.weight(1f),
                singleLine = true,
            )
            Spacer(Modifier.width(4.dp))
            // Sends the trimmed text and clears the field in one click. Because enabled tests
            // isNotBlank, whitespace-only input cannot be sent.
            Button(
                onClick = {
                    viewModel.sendText(input.trim())
                    input = ""
                },
                enabled = input.isNotBlank() && !uiState.isLoading,
            ) { Text("Send") }
            Spacer(Modifier.width(4.dp))
            // Toggles recording. A tap while recording stops it by hand; otherwise a recording
            // starts whose callback clears the flag and sends the base64 audio. The button stays
            // enabled during a recording even while loading, so a take can always be stopped.
            OutlinedButton(
                onClick = {
                    if (isRecording) {
                        recorder.stopManually()
                        isRecording = false
                    } else {
                        isRecording = true
                        recorder.startRecording { b64 ->
                            isRecording = false
                            viewModel.sendAudio(b64)
                        }
                    }
                },
                enabled = isRecording || !uiState.isLoading,
            ) { Text(if (isRecording) "⏹" else "🎤") }
        }
    }
}

/**
 * A missing emoji falls back to a speech-bubble glyph and a missing title to an empty line.
 * Description and difficulty appear only when present.
 */
@Composable
private fun TopicCard(topic: TalkTopic, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(topic.emoji ?: "💬", fontSize = 24.sp)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(topic.title ?: "", fontWeight = FontWeight.SemiBold)
                topic.description?.let { Text(it, color = grey500, fontSize = 13.sp) }
            }
            topic.difficulty?.let { Text(it, color = grey500, fontSize = 11.sp) }
        }
    }
}

/**
 * Role sets side and colour. User bubbles sit at the end in blue; system bubbles sit at the start
 * in a red tint with smaller text; any other role, such as assistant, uses surface-variant at the
 * start. Blank audio, pinyin, English and feedback are hidden just like null ones.
 */
@Composable
private fun MessageBubble(msg: ChatMessage, onPlay: (String) -> Unit, onSuggestion: (String) -> Unit) {
    val isUser = msg.role == "user"
    val isSystem = msg.role == "system"
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart) {
        Card(
            modifier = Modifier.widthIn(max = 320.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = when {
                    isSystem -> Color(0xFFFEE2E2)
                    isUser -> Color(0xFFDBEAFE)
                    else -> MaterialTheme.colorScheme.surfaceVariant
                },
            ),
        ) {
            Column(modifier = Modifier.padding(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight with fill = false lets short text stay narrow, while long text
                    // shrinks to leave room for the play button inside the 320dp bubble.
                    Text(msg.chinese ?: "…", fontSize = if (isSystem) 13.sp else 18.sp, modifier = Modifier.weight(1f, fill = false))
                    msg.audio?.takeIf { it.isNotBlank() }?.let { audio ->
                        TextButton(onClick = { onPlay(audio) }) { Text("🔊") }
                    }
                }
                msg.pinyin?.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.primary, fontSize = 13.sp) }
                msg.english?.takeIf { it.isNotBlank() }?.let { Text(it, color = grey500, fontSize = 13.sp) }
                msg.feedback?.takeIf { it.isNotBlank() }?.let { Text("📝 $it", fontSize = 13.sp) }
                // Each suggestion becomes a chip that hands its own text to onSuggestion.
                msg.suggestions?.forEach { s ->
                    SuggestionChip(onClick = { onSuggestion(s) }, label = { Text(s) })
                }
            }
        }
    }
}

/** Writes the base64 reply audio to a cache file and plays it. */
private fun playTalkAudio(context: Context, audio: String) {
    // The millisecond timestamp gives each playback its own file name. Any exception from
    // decoding, writing or playback is caught and dropped, and then nothing plays.
    try {
        val file = File(context.cacheDir, "talk_tts_${System.currentTimeMillis()}.mp3")
        file.writeBytes(Base64.decode(audio, Base64.DEFAULT))
        AudioPlayer.playFile(file.absolutePath, true)
    } catch (_: Exception) {}
}
