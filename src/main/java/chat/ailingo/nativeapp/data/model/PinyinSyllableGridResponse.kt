/*
 * Syllable grid response holding a list of column strings and a list of rows, both empty by
 * default.
 */
package chat.ailingo.nativeapp.data.model

data class PinyinSyllableGridResponse(
    val columns: List<String> = emptyList(),
    val rows: List<PinyinGridRow> = emptyList()
)
