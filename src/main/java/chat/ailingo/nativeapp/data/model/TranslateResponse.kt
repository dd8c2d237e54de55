/*
 * Translation result in Chinese, pinyin and English; there are no defaults, and each field may be
 * null.
 */
package chat.ailingo.nativeapp.data.model

data class TranslateResponse(
    val chinese: String?,
    val pinyin: String?,
    val english: String?,
)
