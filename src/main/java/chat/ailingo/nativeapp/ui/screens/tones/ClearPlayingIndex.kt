/*
 * Sends -1 to the callback, meaning no tone is playing.
 */
package chat.ailingo.nativeapp.ui.screens.tones

/** Clears the playing-index. */
internal suspend fun clearPlayingIndex(onPlayIdx: (Int) -> Unit) {
    onPlayIdx(-1)
}
