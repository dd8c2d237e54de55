/*
 * Phrase record with Chinese, pinyin and English text, each defaulting to empty; only hint is
 * nullable.
 */
package chat.ailingo.nativeapp.data.model

data class PhraseSchema(
    val chinese: String = "",
    val pinyin: String = "",
    val english: String = "",
    val hint: String? = null
)
