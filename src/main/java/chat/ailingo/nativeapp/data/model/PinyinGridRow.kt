/*
 * Grid row holding a label and a list of cells, both empty by default.
 */
package chat.ailingo.nativeapp.data.model

data class PinyinGridRow(
    val label: String = "",
    val cells: List<PinyinGridCell> = emptyList()
)
