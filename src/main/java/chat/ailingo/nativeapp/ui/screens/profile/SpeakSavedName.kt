/*
 * Plays the saved Chinese name aloud by calling the backend TTS endpoint with a fixed 0.7f
 * argument. It decodes the base64 audio into a cache file on the IO dispatcher, then hands that
 * file to playProfileRecording on the main thread. Errors are caught and ignored, so nothing plays
 * and no message is shown.
 */
package chat.ailingo.nativeapp.ui.screens.profile

import android.content.Context
import android.util.Base64
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.model.TTSRequest
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Speak the saved name via TTS
internal class SpeakSavedName(
    private val nameScope: CoroutineScope,
    private val context: Context,
    private val savedChineseName: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        launchSpeak()
    }

    private fun launchSpeak() {
        nameScope.launch(Dispatchers.IO) {
            try {
                // A null saved name is sent as an empty string.
                val ttsResp = ApiClient.conversationApi.tts(TTSRequest(savedChineseName.value.orEmpty(), 0.7f))
                if (ttsResp.isSuccessful) {
                    ttsResp.body()?.audio?.let { b64 ->
                        val bytes = Base64.decode(b64, Base64.DEFAULT)
                        // Every call reuses this file name, so each new clip overwrites the
                        // previous one.
                        val f = File(context.cacheDir, "name_tts.mp3")
                        f.writeBytes(bytes)
                        withContext(Dispatchers.Main) { playProfileRecording(f) }
                    }
                }
            } catch (e: Exception) { }
        }
    }
}
