/*
 * One spoken line, where speaker and Chinese default to empty and pinyin and English may be null.
 */
package chat.ailingo.nativeapp.data.model

data class ListeningLine(
    val speaker: String = "",
    val chinese: String = "",
    val pinyin: String? = null,
    val english: String? = null,
)
