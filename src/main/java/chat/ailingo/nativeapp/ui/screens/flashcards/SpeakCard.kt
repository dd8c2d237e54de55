/*
 * Speaks a flashcard's Chinese text. It requests speech audio from the repository, decodes the
 * Base64 payload into a cache file and plays that file on the main thread.
 */
package chat.ailingo.nativeapp.ui.screens.flashcards

import android.content.Context

import androidx.compose.runtime.MutableState

import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.FlashcardResponse
import chat.ailingo.nativeapp.ui.util.AudioPlayer

import java.io.File
import java.util.Base64

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun speakCard(card: FlashcardResponse, context: Context, isSpeaking: MutableState<Boolean>) {
    try {
        val resp = ServiceLocator.conversationRepository.tts(card.chinese ?: "", 1.0f)
        val audioData = resp.getOrNull()?.audio
        // Skipped when the request failed or returned blank audio, so nothing plays.
        if (!audioData.isNullOrBlank()) {
            val bytes = Base64.getDecoder().decode(audioData)
            val file = File(context.cacheDir, "fc_tts.mp3"); file.writeBytes(bytes)
            withContext(Dispatchers.Main) { AudioPlayer.playFile(file.absolutePath, true) }
        }
    } catch (e: Exception) {}
    // Runs after both success and caught errors, so the speaking flag is cleared.
    withContext(Dispatchers.Main) { isSpeaking.value = false }
}
