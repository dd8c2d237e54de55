package chat.ailingo.nativeapp.ui.screens.tones

import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File

/** Plays [file] without a completion callback. */
internal suspend fun playToneFileOnce(file: File) {
    // No callback here, so the playing-index is left unchanged after playback.
    AudioPlayer.playFile(file.absolutePath, true)
}
