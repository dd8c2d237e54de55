/*
 * Fetches speech audio for a fixed phrase, decodes it into a cache file and plays that file on the
 * main thread. Any exception along the way is swallowed, so the sound never blocks the
 * celebration.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun playCongratulations(context: Context) {
    try {
        val ttsResult = ServiceLocator.conversationRepository.tts("Congratulations!", 1.0f)
        if (ttsResult.isSuccess) {
            val base64Audio = ttsResult.getOrNull()?.audio.orEmpty()
            val bytes = Base64.getDecoder().decode(base64Audio)
            // Each call writes to the same cache file name and overwrites the previous bytes.
            val file = File(context.cacheDir, "celeb.mp3").apply { writeBytes(bytes) }
            // Only playback moves to Main; the request, decoding and file write run on the
            // caller's dispatcher.
            withContext(Dispatchers.Main) {
                AudioPlayer.playFile(file.absolutePath, true)
            }
        }
    } catch (_: Exception) {
        // Sound is optional; any failure is ignored
    }
}
