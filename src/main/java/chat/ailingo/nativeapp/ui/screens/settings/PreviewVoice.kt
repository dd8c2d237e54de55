/*
 * Plays an audio file once and records the player in shared state so it can be released early.
 */
package chat.ailingo.nativeapp.ui.screens.settings

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import java.io.File

internal fun previewVoice(
    file: File,
    activePlayer: MutableState<MediaPlayer?>,
) {
    MediaPlayer().apply {
        // The state is set before prepare, so disposal can still release the player if preparation
        // throws.
        activePlayer.value = this
        setDataSource(file.absolutePath)
        prepare()
        start()
        setOnCompletionListener {
            it.release()
            // Clearing the state marks that nothing is playing.
            activePlayer.value = null
        }
    }
}
