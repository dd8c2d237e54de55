/*
 * Plays the given file through AudioPlayer using its absolute path.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File

private fun playPerfectRunAudio(f: File) { AudioPlayer.playFile(f.absolutePath, true) }
