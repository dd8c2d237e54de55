/*
 * Releases whatever MediaPlayer the shared state holds when the effect is disposed; a null value
 * makes disposal do nothing.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class PlayButtonDisposableEffect(private val mediaPlayer: MutableState<MediaPlayer?>) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayer.value?.release()
    }
}
