/*
 * A labelled contrast between two SoundWord entries, wordA and wordB.
 */
package chat.ailingo.nativeapp.data.model

data class SoundContrast(
    val label: String,
    val wordA: SoundWord,
    val wordB: SoundWord,
)
