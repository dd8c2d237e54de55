/*
 * Describes one practice word: its character, pinyin, meaning and target text.
 */
package chat.ailingo.nativeapp.data.model

data class SoundWord(
    val char: String = "",
    val pinyin: String = "",
    val meaning: String = "",
    val targetText: String = "",
)
