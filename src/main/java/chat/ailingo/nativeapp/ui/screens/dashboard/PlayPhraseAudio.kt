/*
 * Plays a phrase audio file by its absolute path through AudioPlayer in phrase mode, with a
 * callback that passes the tone generator and status to onPhraseFinished.
 */
package chat.ailingo.nativeapp.ui.screens.dashboard

import android.media.ToneGenerator
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.ui.util.AudioPlayer
import java.io.File

/**
 * Play the phrase audio file.
 */
suspend fun playPhraseAudio(
    f: File,
    toneGen: ToneGenerator,
    speakStatus: MutableState<String>,
) {
    AudioPlayer.playFile(f.absolutePath, isPhraseMode = true) {
        onPhraseFinished(toneGen, speakStatus)
    }
}
