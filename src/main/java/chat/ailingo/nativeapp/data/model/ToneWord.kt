/*
 * Describes a practice word by its character, pinyin, meaning and tone number.
 */
package chat.ailingo.nativeapp.data.model

data class ToneWord(
    val char: String = "",
    val pinyin: String = "",
    val meaning: String = "",
    val tone: Int = 0,
)
