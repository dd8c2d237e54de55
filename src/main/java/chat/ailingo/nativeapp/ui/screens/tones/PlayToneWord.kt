/*
 * Marks index i as playing, fetches speech audio for the word's character, writes the decoded
 * bytes to a cache file and plays it from there; any exception resets the index to -1.
 */
package chat.ailingo.nativeapp.ui.screens.tones

import android.content.Context
import android.util.Base64
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.ToneWord
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetches TTS audio for the tone-practice word, caches it and plays it. */
internal suspend fun playToneWord(word: ToneWord, onPlayIdx: (Int) -> Unit, i: Int, context: Context) {
    withContext(Dispatchers.Main) { onPlayIdx(i) }
    try {
        val resp = ServiceLocator.conversationRepository.tts(word.char, 0.7f).getOrNull()
        val b64 = resp?.audio
        // A null result or missing audio leaves index i still set.
        if (b64 != null) {
            val bytes = Base64.decode(b64, Base64.DEFAULT)
            // The index in the name keeps one file per position.
            val file = File(context.cacheDir, "tlab_${word.char}_$i.mp3")
            file.writeBytes(bytes)
            withContext(Dispatchers.Main) { playToneFile(file, onPlayIdx) }
        }
    } catch (_: Exception) { withContext(Dispatchers.Main) { resetPlayingIndex(onPlayIdx) } }
}
