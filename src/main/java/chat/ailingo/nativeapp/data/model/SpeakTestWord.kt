/*
 * One word with Chinese, pinyin and English text, plus an optional number.
 */
package chat.ailingo.nativeapp.data.model

data class SpeakTestWord(
    val chinese: String = "",
    val pinyin: String = "",
    val english: String = "",
    val number: Int? = null,
)
