/*
 * Speaks a Chinese name: an IO coroutine requests TTS audio, decodes its base64 payload to a cache
 * file and plays it on the main thread. PlayChineseNameAction wraps this as a () -> Unit callback.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import android.content.Context
import android.util.Base64

import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.model.TTSRequest

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PlayChineseNameAction(
    private val chinese: String,
    private val scope: CoroutineScope,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        playName(scope, context, chinese)
    }
}

/** Speaks [chinese] through TTS: the audio is written to a cache file and played. */
internal fun playName(scope: CoroutineScope, context: Context, chinese: String) {
    scope.launch(Dispatchers.IO) {
        try {
            val ttsResp = ApiClient.conversationApi.tts(TTSRequest(chinese, 0.7f))
            if (ttsResp.isSuccessful) {
                ttsResp.body()?.audio?.let { b64 ->
                    val f = File(context.cacheDir, "name_tts.mp3")
                    f.writeBytes(Base64.decode(b64, Base64.DEFAULT))
                    // Playback switches to Main, while the network call and file write stay on IO.
                    withContext(Dispatchers.Main) { playNameAudio(f) }
                }
            }
        } catch (e: Exception) { }
    }
}
