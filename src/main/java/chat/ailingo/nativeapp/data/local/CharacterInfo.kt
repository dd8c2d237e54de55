/*
 * Immutable record of one character's lookup data, including reading, radical, strokes, components
 * and stroke drawing lists.
 */
package chat.ailingo.nativeapp.data.local

/**
 * Only char and components must always be non-null; the two stroke lists default to empty when
 * omitted.
 */
data class CharacterInfo(
    val char: String,
    val pinyin: String?,
    val meaning: String?,
    val radical: String?,
    val radicalNum: Int?,
    val strokes: Int?,
    val components: List<String>,
    val ids: String?,
    val story: String?,
    val strokePaths: List<String> = emptyList(),
    val strokeMedians: List<List<List<Int>>> = emptyList()
)
