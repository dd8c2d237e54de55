/*
 * Runs read-aloud for one story. It checks the Chinese text and the shared isSpeaking flag, then
 * marks speaking. On an IO coroutine it requests server TTS at 0.8 speed, writes the decoded
 * Base64 audio to a cache file and plays it on Main. It then clears the flag on Main, which
 * ReadAloudIcon reads.
 */
package chat.ailingo.nativeapp.ui.screens.dashboard

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * "Tap to hear it" button — synthesizes the story's Chinese body text via
 * the server TTS, caches the audio and plays it.
 */
internal class ReadAloudAction(
    private val story: chat.ailingo.nativeapp.data.model.ShortStory,
    private val isSpeaking: androidx.compose.runtime.MutableState<Boolean>,
    private val context: android.content.Context,
) : () -> Unit {
    override fun invoke() {
        val ttsText = story.contentCn.orEmpty()
        // Blank text, or a request already in flight, makes the tap do nothing.
        if (ttsText.isNotBlank() && !readSpeaking(isSpeaking)) {
            // Set before launching, so a second tap that arrives before the coroutine runs fails
            // the check above.
            writeSpeaking(isSpeaking, true)
            MainScope().launch(kotlinx.coroutines.Dispatchers.IO) {
                try {
                    val result =
                        chat.ailingo.nativeapp.ServiceLocator.conversationRepository
                            .tts(text = ttsText, speed = 0.8f)
                    if (result.isSuccess) {
                        val b64 = result.getOrThrow().audio
                        if (b64 != null) {
                            val bytes = android.util.Base64.decode(b64, android.util.Base64.DEFAULT)
                            // The file name is fixed, so each playback overwrites the previous
                            // clip.
                            val f = java.io.File(context.cacheDir, "story_tts.mp3")
                            f.writeBytes(bytes)
                            withContext(kotlinx.coroutines.Dispatchers.Main) { playStoryAudio(f) }
                        }
                    }
                } catch (_: Exception) {
                    // Failures are ignored; the speaking flag is still cleared below.
                }
                // Sits after the try block, so the flag is reset on failure, when the audio field
                // is null, and once playback is handed off.
                withContext(kotlinx.coroutines.Dispatchers.Main) { clearSpeaking(isSpeaking) }
            }
        }
    }
}
