/*
 * Passes a file's absolute path to AudioPlayer.playFile with the flag set to true.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File

internal fun playAudioFile(file: File) {
    AudioPlayer.playFile(file.absolutePath, true)
}
