/*
 * One sentence, whose Chinese text defaults to empty, with optional pinyin and English.
 */
package chat.ailingo.nativeapp.data.model

data class ListeningSentence(
    val chinese: String = "",
    val pinyin: String? = null,
    val english: String? = null,
)
