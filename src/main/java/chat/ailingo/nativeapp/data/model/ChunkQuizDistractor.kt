/*
 * Chinese, pinyin and English text for one quiz distractor; every field is non-null and defaults
 * to empty.
 */
package chat.ailingo.nativeapp.data.model

data class ChunkQuizDistractor(
    val chinese: String = "",
    val pinyin: String = "",
    val english: String = "",
)
