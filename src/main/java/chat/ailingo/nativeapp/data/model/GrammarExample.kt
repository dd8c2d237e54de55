/*
 * One example sentence given in Chinese, pinyin and English.
 */
package chat.ailingo.nativeapp.data.model

data class GrammarExample(
    val chinese: String = "",
    val pinyin: String = "",
    val english: String = ""
)
