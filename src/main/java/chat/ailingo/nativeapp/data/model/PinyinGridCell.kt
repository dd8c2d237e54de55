/*
 * One grid cell holding a base string and a list of variant strings, empty by default.
 */
package chat.ailingo.nativeapp.data.model

data class PinyinGridCell(
    val base: String = "",
    val variants: List<String> = emptyList()
)
