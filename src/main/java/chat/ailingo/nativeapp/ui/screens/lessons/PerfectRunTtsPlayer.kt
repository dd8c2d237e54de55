/*
 * Fetches TTS audio for a fixed praise phrase, decodes its Base64 payload into a cached MP3 and
 * plays it on the main thread. Exceptions are swallowed, so a failure is silent.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.content.Context
import chat.ailingo.nativeapp.ServiceLocator
import java.io.File
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun playPerfectRunTts(context: Context) {
    try {
        val result = ServiceLocator.conversationRepository.tts(
            "Perfect score! Amazing job!",
            1.0f
        )
        result.onSuccess { response ->
            val audioData = Base64.getDecoder().decode(response?.audio ?: "")
            // Because the name is fixed, each call overwrites the previous clip.
            val tempFile = File(context.cacheDir, "perfect_ta_da.mp3")
            tempFile.writeBytes(audioData)
            withContext(Dispatchers.Main) {
                playAudioFile(tempFile)
            }
        }
    } catch (e: Exception) {}
}
