/*
 * Pairs a category name with its count, defaulting to empty and zero.
 */
package chat.ailingo.nativeapp.data.model

data class ChunkCategory(
    val category: String = "",
    val count: Int = 0
)
