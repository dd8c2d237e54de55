/*
 * Speaks chunk text by requesting TTS audio, decoding the Base64 payload into a temporary MP3 file
 * and playing it, while ignoring any error.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

import java.io.File

internal suspend fun ChunksViewModel.speakChunk(text: String) {
    if (text.isBlank()) return
    try {
        val result = conversationRepository.tts(text)
        if (result.isSuccess) {
            // A successful result with no audio ends quietly, without playing anything.
            val audio = result.getOrThrow().audio ?: return
            val bytes = android.util.Base64.decode(audio, android.util.Base64.DEFAULT)
            val tmp = File.createTempFile("chunk_tts_", ".mp3")
            tmp.writeBytes(bytes)
            playAudioFile(tmp)
        }
    } catch (_: Exception) {
        // TTS failure: silent degradation
    }
}
