package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File
import java.util.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun DialogueTab(
    exerciseContent: ExerciseContent?,
    isPreciseMode: Boolean = false,
    successfulWords: Set<String> = emptySet(),
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // With no content or no dialogue the tab returns before creating any state and draws nothing.
    val dialogueLines = exerciseContent?.dialogue ?: return

    // State
    var mode by remember { mutableStateOf("") }
    var reverse by remember { mutableStateOf(false) }
    var playing by remember { mutableStateOf(false) }
    var recording by remember { mutableStateOf(false) }
    var phase by remember { mutableStateOf("") }
    var activeIdx by remember { mutableIntStateOf(-1) }
    var scores by remember { mutableStateOf<Map<Int, Int>>(emptyMap()) }
    var sttProvider by remember { mutableStateOf("") }

    val scope = rememberCoroutineScope()

    suspend fun playTTS(text: String, speaker: String) {
        // Completed by the player's onComplete callback, so playTTS suspends until the clip has
        // finished and callers can play lines one after another.
        val completion = CompletableDeferred<Unit>()
        try {
            // Speaker A uses the Xiaoxiao voice, every other speaker Yunxi
            val voice = if (speaker == "A") {
                "zh-CN-XiaoxiaoNeural"
            } else {
                "zh-CN-YunxiNeural"
            }

            val result = withContext(Dispatchers.IO) {
                ServiceLocator.conversationRepository.tts(
                    text = text,
                    speed = 0.85f,
                    voice = voice
                )
            }

            // A failed synthesis skips this line without writing a file or playing anything.
            if (result.isFailure) return

            val audio = result.getOrNull()?.audio ?: ""
            val bytes = Base64.getDecoder().decode(audio)
            // The millisecond timestamp gives each clip its own file name in the cache directory.
            val file = File(context.cacheDir, "dlg_${System.currentTimeMillis()}.mp3")
            file.writeBytes(bytes)

            // The player is started on the main thread, while the request and file write stay off
            // it.
            withContext(Dispatchers.Main) {
                AudioPlayer.playFile(
                    path = file.absolutePath,
                    isTTS = true,
                    onComplete = { completion.complete(Unit) }
                )
            }
            completion.await()
        } catch (_: Exception) {
            // Errors during synthesis or playback are ignored
        }
    }

    fun playAll() {
        scope.launch {
            playing = true

            for (line in dialogueLines) {
                playTTS(line.chinese, line.speaker)
                // 400 ms pause between lines.
                delay(400L)
            }

            playing = false
        }
    }

}
