package chat.ailingo.nativeapp.ui.screens.tones

/** Selects [i] as the playing index. */
internal suspend fun selectPlayingIndex(onPlayIdx: (Int) -> Unit, i: Int) {
    // Only marks the row; nothing is fetched or played here.
    onPlayIdx(i)
}
