/*
 * Groups the ToneWord entries under one syllable, empty list by default.
 */
package chat.ailingo.nativeapp.data.model

data class ToneSyllableFamily(
    val syllable: String = "",
    val words: List<ToneWord> = emptyList()
)
