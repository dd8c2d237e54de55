/*
 * One dialogue line: speaker plus Chinese, pinyin and English text, each defaulting to empty.
 */
package chat.ailingo.nativeapp.data.model

data class DialogueLine(
    val speaker: String = "",
    val chinese: String = "",
    val pinyin: String = "",
    val english: String = ""
)
