/*
 * Wraps an optional chunk; it is null when the response carries none.
 */
package chat.ailingo.nativeapp.data.model

data class ChunkNextResponse(
    val chunk: ChunkItem? = null,
)
