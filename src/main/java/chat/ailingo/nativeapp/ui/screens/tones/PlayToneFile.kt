package chat.ailingo.nativeapp.ui.screens.tones

import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File

/** Plays [file] and clears the playing-index once playback completes. */
internal suspend fun playToneFile(file: File, onPlayIdx: (Int) -> Unit) {
    // Passes a completion callback that sets -1, clearing the highlight once audio ends.
    AudioPlayer.playFile(file.absolutePath, true) { onPlayIdx(-1) }
}
