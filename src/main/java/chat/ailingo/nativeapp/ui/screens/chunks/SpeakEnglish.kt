/*
 * Works like speakChunk, but asks for a fixed English voice; the Base64 audio is written to a
 * temporary MP3 and played, and failures are ignored.
 */
package chat.ailingo.nativeapp.ui.screens.chunks

import java.io.File

internal suspend fun ChunksViewModel.speakEnglish(text: String) {
    // Blank text skips the network call.
    if (text.isBlank()) return
    try {
        val result = conversationRepository.tts(text, 1.0f, "en-US-JennyMultilingualNeural")
        if (result.isSuccess) {
            val audio = result.getOrThrow().audio ?: return
            val bytes = android.util.Base64.decode(audio, android.util.Base64.DEFAULT)
            val tmp = File.createTempFile("chunk_en_tts_", ".mp3")
            tmp.writeBytes(bytes)
            playAudioFile(tmp)
        }
    } catch (_: Exception) {
        // TTS failure: silent degradation
    }
}
