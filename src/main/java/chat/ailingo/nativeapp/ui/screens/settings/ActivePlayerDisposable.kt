/*
 * Releases the player held in the shared state when the enclosing Compose effect is disposed.
 */
package chat.ailingo.nativeapp.ui.screens.settings

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class ActivePlayerDisposable(
    private val activePlayerState: MutableState<MediaPlayer?>,
) : DisposableEffectResult {
    override fun dispose() {
        activePlayerState.value?.release()
    }
}
