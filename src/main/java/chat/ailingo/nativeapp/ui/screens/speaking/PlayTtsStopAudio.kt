/*
 * Handler that takes an optional throwable and stops AudioPlayer playback whatever value it
 * receives.
 */
package chat.ailingo.nativeapp.ui.screens.speaking

import chat.ailingo.nativeapp.ui.util.AudioPlayer

internal object PlayTtsStopAudio : (Throwable?) -> Unit {
    override fun invoke(t: Throwable?) {
        AudioPlayer.stop()
    }
}
