package chat.ailingo.nativeapp.ui.screens.profile

import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File

/** Play a recording file locally */
internal fun playProfileRecording(f: File) {
    // Passes the absolute path, so a relative File resolves against the process working directory.
    AudioPlayer.playFile(f.absolutePath, true)
}
