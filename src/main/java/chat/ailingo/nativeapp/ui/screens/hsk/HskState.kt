/*
 * Holds immutable state for a screen of HSK words by version and level, with flashcard membership
 * and loading flags.
 */
package chat.ailingo.nativeapp.ui.screens.hsk

import chat.ailingo.nativeapp.data.model.HskWord

data class HskState(
    val hskVersion: Int = 2,
    val selectedLevel: Int = 1,
    val levelName: String? = null,
    val words: List<HskWord>? = null,
    val flashcardWords: Set<String> = emptySet(),
    val flashcardMap: Map<String, String> = emptyMap(),
    val loading: Boolean = false,
    val togglingWord: String? = null,
    val error: String? = null,
)
