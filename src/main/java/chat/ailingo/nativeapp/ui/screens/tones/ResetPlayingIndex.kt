/*
 * Sends -1 to the callback when tone-word playback throws.
 */
package chat.ailingo.nativeapp.ui.screens.tones

/** Clears the playing-index. */
internal suspend fun resetPlayingIndex(onPlayIdx: (Int) -> Unit) {
    onPlayIdx(-1)
}
