/*
 * Plays an audio file by passing its absolute path to AudioPlayer.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

import chat.ailingo.nativeapp.ui.util.AudioPlayer

import java.io.File

fun playNameAudio(file: File) {
    AudioPlayer.playFile(file.absolutePath, true)
}
